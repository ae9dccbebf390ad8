package com.velvalix.myapp.bean;

/**
 * Declares no members, so it serves only as a distinct type.
 */
public class MessageCommentBean {
}
