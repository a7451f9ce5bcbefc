package com.ralvefen.xyteach.bean;

/**
 * One homework question being written: number, text, and the server paths of its images
 * (comma-separated), voice clip and video with its cover. urlTime is the voice length in seconds.
 */
public class work {
    //序号
    public int sn;
    //题目内容
    public String context = "";
    //图片，逗号分隔
    public String img = "";
    //语音
    public String sound = "";
    //视频
    public String vedio = "";
    //视频封面
    public String vedioImg = "";
    //语音时长
    public String urlTime = "";

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setVedio(String vedio) {
        this.vedio = vedio;
    }

    public String getVedioImg() {
        return vedioImg;
    }

    public void setVedioImg(String vedioImg) {
        this.vedioImg = vedioImg;
    }

    public String getUrlTime() {
        return urlTime;
    }

    public void setUrlTime(String urlTime) {
        this.urlTime = urlTime;
    }
}
