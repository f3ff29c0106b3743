/*
 * Shows the fixed online-play instructions in a scrolling dialog. Unlike the other actions, it
 * does not implement Managed or register with Main, so nothing here ties its enabled state to
 * login.
 */
package actions;

import gui.ScrollingTextDialogue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

public class OnlinePlayManualAction extends AbstractAction
{
	private static final long serialVersionUID = -7959548612383244662L;

	/**
	 * The whole help page is a single HTML string rendered by the dialog. It covers reporting
	 * problems, creating and verifying an account, finding opponents, fair play, what data is
	 * stored, and server performance. To change the text, edit the markup here and keep the tags
	 * balanced, because it is shown as HTML.
	 */
	private static final String INSTRUCTION_BODY = "<html><h2>Disclaimer/Reporting Bugs</h2><ul><li>This is new, shiny code; and I'll doubtless be debugging for a long time to come. Please email bugs to support@aiai.example.</li><li>I'll try to preserve your games where possible, but the possibility of a game being broken beyond repair exists.</li></ul><h2>Create Account Flow</h2><ul><li>Click on the <strong>Create Account</strong> button (bottom left).</li><li>Enter a username and password in the dialogue that appears.</li><li>Check your email for a verification URL<ul><li>Note 1: this may take a few minutes to arrive.</li><li>Note 2: if you can't find it, check your spam folder.</li></ul></li><li>Click on the URL to verify your account.</li><li>Congratulations! You can now log in!</li></ul><h2>Finding an Opponent</h2><ul><li>The <strong>Open Challenges</strong> button will show you any open games that you can join.</li><li>The <strong>Challenge</strong> button will let you choose a game and opponents to challenge.</li><li>Note on challenges:  <ul>  <li>You can omit some usernames; if so, any player can join later.</li>  <li>Look at the <strong>Game Ratings</strong> or <strong>Broadcast</strong> a message to find other players.</li>  <li>If all else fails, challenge me ('siteadmin').</li>  </ul></li></ul><h2>Cheating</h2><p>Please don't use Ai Ai to analyse remote games whilst they are still in progress. If players wanted to play against an AI, they wouldn't be playing you!</p><h2>Privacy</h2><p>By using this service, you give consent for Ai Ai to store the following information:</p><ul><li>username</li><li>password</li><li>email address</li><li>user messages</li><li>games played</li></ul><p>The password is suitablly salted and hashed, but the other information would be readable in case of a data breach.  With the messaging in particular, be careful to avoid posting anything you don't want your mother reading!</p><h2>Performance</h2><p>The game server is currently on the cheapest plan I could find - let me know if you have performance problems!</p></html>"; 

	public OnlinePlayManualAction()
	{
		super("Instructions",null);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A new dialog is built on every click, so no dialog state carries over between clicks.
		JDialog d = new ScrollingTextDialogue("Instructions",INSTRUCTION_BODY);
		
		d.setVisible(true);
	}
}
