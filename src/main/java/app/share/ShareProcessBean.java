/*
 * Plain data holder with public fields and no setters. Only idc gets a constructor default, and
 * toString prints all seven fields in declaration order.
 */
package app.share;

public final class ShareProcessBean {
    public int idc;

    public String uuid;

    public long uid;

    public String pkgName;

    public String appKey;

    public int sdkVersion;

    public long uuidCreateTime;

    // the argument is not used
    public ShareProcessBean(cn.jiguang.ak.a_2 source) {
        // idc starts at -1, while the other fields keep Java defaults (null or 0).
        this.idc = -1;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder("SharePrcocessBean{");
        buf.append("idc=").append(idc);
        buf.append(", uuid='");
        // A null uuid prints as uuid='null', because StringBuilder appends null as that text.
        buf.append(this.uuid).append('\'');
        buf.append(", uid=").append(this.uid);
        buf.append(", pkgname='").append(this.pkgName).append('\'');
        buf.append(", appkey='").append(this.appKey).append('\'');
        buf.append(", sdkVersion=").append(this.sdkVersion);
        buf.append(", uuidCreateTime=").append(this.uuidCreateTime);
        buf.append('}');
        return buf.toString();
    }
}
