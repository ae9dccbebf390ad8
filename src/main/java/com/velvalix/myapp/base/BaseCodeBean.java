/*
 * Response bean that adds a string code field to BaseBean.
 */
package com.velvalix.myapp.base;

import com.obtemex.utils.net.bean.BaseBean;

public class BaseCodeBean extends BaseBean {
    public String code;
}
