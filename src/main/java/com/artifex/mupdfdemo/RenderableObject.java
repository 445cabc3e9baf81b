/*
 * Rendering hooks that PageLayout implements: addHq, removeHq, resource release, link-list cleanup
 * and finishRendering.
 */
package com.artifex.mupdfdemo;

public interface RenderableObject {
    void addHq(boolean update);

    void releaseResources();

    void removeHq();

    void cleanRunningLinkList();

    void finishRendering();
}
