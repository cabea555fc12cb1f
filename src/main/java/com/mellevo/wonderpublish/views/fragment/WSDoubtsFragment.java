/*
 * The Doubts page of WSLandingActivity's bottom tabs (page 2). It shows the study room: the groups
 * in which doubts are posted and answered. The study room registers itself with the landing screen
 * on attach, so the landing's create-group header reaches it.
 */
package com.mellevo.wonderpublish.views.fragment;

public class WSDoubtsFragment extends WSStudyRoomFragment {
}
