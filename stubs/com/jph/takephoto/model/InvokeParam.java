package com.jph.takephoto.model;

/**
 * TakePhoto 库的替身（a stand-in for the TakePhoto library）：权限检查时交给 InvokeListener 的调用信息，替身中不带内容。
 */
public class InvokeParam {
}
