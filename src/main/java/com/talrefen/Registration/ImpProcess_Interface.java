/*
 * Callbacks for a registration process: start, success with signed-up users, failure message,
 * network problem.
 */
package com.talrefen.Registration;

import java.util.List;

public interface ImpProcess_Interface {
	
	public void Imp_Startexecute();
	public void Imp_Successful_precoess(List<User_signup_pojo> user_list);
	public void Imp_Fail_precoess(String error);
	public void Imp_Nw_problem();

}
