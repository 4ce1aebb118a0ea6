/*
 * Request body holding one ids string; it has no getter, so only reflective serialization reads
 * it.
 */
package com.branolor.fengdian.model.bean.postvp;

/**
 * 批量删除的请求参数：逗号分隔的id
 */
public class IdsVP {
    private String ids;

    public IdsVP(String ids) {
        this.ids = ids;
    }
}
