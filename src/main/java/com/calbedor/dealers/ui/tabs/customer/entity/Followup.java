/*
 * Holds one follow-up record as a serializable bean of plain fields with getters and setters, and
 * turns its numeric codes into display labels. Level can be set either as an int or from a
 * one-character letter code through setLevel(String), which stores and returns the matching int.
 * getShowLevel maps that int back to a label. getShowState and getShowType likewise map state and
 * type to fixed label text, each with a fallback for codes not listed. No method checks fields
 * against each other, so any combination of values can be stored.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.util.StringHelper;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes the stream identifier from the class shape,
 * and adding, removing or retyping fields changes that identifier for any stored serialized
 * copies.
 */
public class Followup implements Serializable
{
    private int sourcesid;
    private int targetsid;
    private String tname;
    private int backflag;
    private int id;
    private int cid;
    private int remoteid;
    private long datetime;
    private int type;
    private String operator;
    private int state;
    /**
     * Stays within 0 to 4 when set through setLevel(String), but the int setter stores any value
     * unchanged.
     */
    private int level;
    private String data;

    public int getSourcesid() {
        return sourcesid;
    }

    public void setSourcesid(int sourcesid) {
        this.sourcesid = sourcesid;
    }

    public int getTargetsid() {
        return targetsid;
    }

    public void setTargetsid(int targetsid) {
        this.targetsid = targetsid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public int getBackflag() {
        return backflag;
    }

    public void setBackflag(int backflag) {
        this.backflag = backflag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(int remoteid) {
        this.remoteid = remoteid;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Each comparison runs on its own and none is case-insensitive, so an unlisted string such as
     * "D" or "h" leaves iLevel at 0, the same as "#". A null argument throws NullPointerException
     * at the first equals call. For example, "A" stores 2 and returns 2.
     */
    public int setLevel(String level) {
        int iLevel = 0;
        if(level.equals("#"))iLevel=0;
        if(level.equals("H"))iLevel=1;
        if(level.equals("A"))iLevel=2;
        if(level.equals("B"))iLevel=3;
        if(level.equals("C"))iLevel=4;
        this.level = iLevel;
        return iLevel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getShowState()
    {
        // The starting label equals the case 1 label, so state 0 or any unlisted state shows the
        // same text as state 1.
        String sShowState = "跟进中";
        switch(state)
        {
            case 1:
                sShowState = "跟进中";
                break;
            case 2:
                sShowState = "成交";
                break;
            case 3:
                sShowState = "战败";
                break;
        }
        return sShowState;
    }

    public String getShowType()
    {
        // Unlisted type codes return this empty string rather than null. Each case ends in break,
        // so the order of the cases does not change the result.
        String strType = "";
        switch (type)
        {
            case 4000:
                strType = "已成交\t购车资料上传成功";
                break;
            case 2002:
                strType = "短信回复";
                break;
            case 2003:
                strType = "线下联系";
                break;
            case 2004:
                strType = "备注客户";
                break;
            case 2005:
                strType = "集采联系";
                break;
            case 2006:
                strType = "分配给";
                break;
            case 2007:
                strType = "转发给";
                break;
            case 2008:
                strType = "购车码验证完成 客户已到店";
                break;
            case 2001:
                strType = "电话回复";
                break;
            case 2010:
                strType = "其他联系";
                break;
            case 1001:
                strType = "客户询价订单";
                break;
            case 1002:
                strType = "客户试驾订单";
                break;
            case 1003:
                strType = "客户置换订单";
                break;
            case 1004:
                strType = "客户400订单";
                break;
            default:
                break;
        }
        return strType;
    }

    public String getShowLevel()
    {
        String strLevel = "";
        switch (level)
        {
            case 0:
                strLevel="#级";
                break;
            case 1:
                strLevel="H级";
                break;
            case 2:
                strLevel="A级";
                break;
            case 3:
                strLevel="B级";
                break;
            case 4:
                strLevel="C级";
                break;
            default:
                break;
        }
        // A level outside 0 to 4 leaves strLevel empty at this point, and this check can then
        // replace it with the same label as level 0. For example, level 7 matches no case and
        // reaches this check with an empty string.
        if(!StringHelper.isValid(strLevel))
        {
            strLevel="#级";
        }
        return  strLevel;
    }
}
