/*
 * Serializable response model describing an app release: download address, version name and code,
 * feature text, forced-update flag and package details, all held in public fields read directly.
 */
package com.app.model.protocol;

import java.io.Serializable;

public class UpdateP extends BaseProtocol implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String file_url = "";//版本下载地址
    public String version_name = "";//版本名称
    public String version_code = "";//版本号
    public String feature = "";//版本特性
    public String platform;
    public int force_update = 0;//是否强制升级
    public long updated_at;
    public String created_at_text;
    public String weixin_url;
    public boolean has_new_version;
    public String size;
    public String package_size_text;
    public String md5;
}
