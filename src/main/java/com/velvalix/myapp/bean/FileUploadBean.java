/*
 * Adds no members to BaseBean and only gives it a separate type name.
 */
package com.velvalix.myapp.bean;

import com.obtemex.utils.net.bean.BaseBean;

public class FileUploadBean extends BaseBean {

}
