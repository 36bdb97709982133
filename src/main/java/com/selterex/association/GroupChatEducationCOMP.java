package com.selterex.association;

public class GroupChatEducationCOMP extends GroupChatEducation {
}
