/*
 * Locates one emoticon in CustomMsg content: in "ok5" the emoticon 5 has startIndex 2, endIndex 3
 * and index 5. startIndex has package access, so same-package code may set it without the setter.
 */
package com.tencent.qcloud.presentation.msg;

/**
 * 文本中的一个表情，占 content 的 [startIndex, endIndex)，index 对应 emoticon/index.png
 */
public class MsgImage {
    int startIndex;
    private int endIndex;
    private int index;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
