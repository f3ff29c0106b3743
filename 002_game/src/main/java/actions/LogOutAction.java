/*
 * Logs out by clearing Identity first and then notifying Main, so the notification sees the
 * logged-out state. It is enabled only while logged in.
 */
package actions;

import gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import remote.Identity;

import utility.Managed;

public class LogOutAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public LogOutAction()
	{
		super("Log Out",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Identity.logOut();
		Main.notifyIdentityChanged();
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(Identity.isLoggedIn());
	}
}
