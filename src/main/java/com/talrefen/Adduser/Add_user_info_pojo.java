/*
 * Carries the count, add_by and is_contact values returned by
 * Application.dbhelper.Count_user_add_by; successfull_add reads only count, inserting a new
 * contact when it is 0 and updating otherwise.
 */
package com.talrefen.Adduser;

public class Add_user_info_pojo {
    int count;
    String add_by;
    int is_contact;
    public Add_user_info_pojo(int count,String add_by,int is_contact)
    {
        this.count = count;
        this.add_by =add_by;
        this.is_contact = is_contact;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIs_contact() {
        return is_contact;
    }

    public void setIs_contact(int is_contact) {
        this.is_contact = is_contact;
    }

    public String getAdd_by() {
        return add_by;
    }

    public void setAdd_by(String add_by) {
        this.add_by = add_by;
    }
}
