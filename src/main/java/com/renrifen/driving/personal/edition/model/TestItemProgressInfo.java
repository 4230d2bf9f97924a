/*
 * A data holder for the training progress of one exam item: the item itself, a mastery mark, a
 * time, and an optional tutorial video.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 考试项目的训练进度。hasVideo 不是服务器给的，由 vedioTutorial 是否为空设置。
 */
public class TestItemProgressInfo {
    private TestItem testItem;//考试项目
    /**
     * The setter accepts any int; only 1 to 3 have a stated meaning.
     */
    private int mark;//掌握程度：1 未掌握，2 基本掌握，3 完全掌握
    private String createdTime;//练车时间
    private VideoInfo vedioTutorial;//对应的教学视频
    /**
     * This flag is separate from the tutorial field. Setting or clearing the tutorial does not
     * update it, so whoever fills the object must set both fields so that they agree.
     */
    private boolean hasVideo;//是否有教学视频

    public TestItem getTestItem() {
        return testItem;
    }

    public void setTestItem(TestItem testItem) {
        this.testItem = testItem;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public VideoInfo getVedioTutorial() {
        return vedioTutorial;
    }

    public void setVedioTutorial(VideoInfo vedioTutorial) {
        this.vedioTutorial = vedioTutorial;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    /**
     * 考试项目（如倒车入库）
     */
    public static class TestItem {
        /**
         * The item carries only a name; it has no id.
         */
        private String name;//项目名称

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
