/*
 * Sets GroupChatEducation's expert group to mid "4" and node ibcchats.
 */
package com.selterex.association;

public class GroupChatEducationIBC extends GroupChatEducation {
    public GroupChatEducationIBC() {
        mid = "4";
        chatss = "ibcchats";
    }
}
