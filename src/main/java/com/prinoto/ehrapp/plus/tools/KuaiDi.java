/*
 * An immutable holder for one clock-in record. Its fields are package-private, so KuaiDiAdapter in
 * the same package reads them directly.
 */
package com.prinoto.ehrapp.plus.tools;

/**
 * 一条打卡记录(LocationService返回的一项)
 */
public class KuaiDi {
    final String signType;      //打卡类型
    final String signTime;      //打卡时间
    final String signLocation;  //打卡地点
    final String signNote;      //备注
    final String photoUrl;      //打卡照片地址

    public KuaiDi(String signType, String signTime, String signLocation, String signNote, String photoUrl) {
        this.signType = signType;
        this.signTime = signTime;
        this.signLocation = signLocation;
        this.signNote = signNote;
        this.photoUrl = photoUrl;
    }
}
