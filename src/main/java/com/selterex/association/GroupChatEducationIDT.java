/*
 * Sets GroupChatEducation's expert group to mid "3" and node idtchats.
 */
package com.selterex.association;

public class GroupChatEducationIDT extends GroupChatEducation {
    public GroupChatEducationIDT() {
        mid = "3";
        chatss = "idtchats";
    }
}
