/*
 * Lets a fragment ask its host to move to a given position.
 */
package com.galvevik.jp.exam_controller;

public interface TopicFragmentCallBacks {

    void snapToScreen(int position);
}
