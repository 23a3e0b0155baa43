/*
 * Declares callbacks for a group subject change and a member change.
 */
package com.talrefen.group;

public interface Group_info_update_interface {
    void Group_subject_update(String email_id, String who_changes_subject);

    void Group_user_update(String email_id, String userjid, int type, String Admin);
}
