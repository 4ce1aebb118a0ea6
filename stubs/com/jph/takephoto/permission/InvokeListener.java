package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/**
 * TakePhoto 库的替身（a stand-in for the TakePhoto library）：宿主在取图前检查权限的回调。
 */
public interface InvokeListener {
    void invoke(InvokeParam invokeParam);
}
