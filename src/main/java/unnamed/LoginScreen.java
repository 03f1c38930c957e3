/*
 * Runs the first-time account flow. On show, it asks whether the user already has an account; Yes
 * fills the shared form for login and No fills it for sign-up. Each action command shows the wait
 * alert and queues an HTTP GET on `TaskRunner`. On success, the request stores the returned
 * account name in `Settings.accountName` and saves preferences. On any error status or exception,
 * an error alert is shown that returns to the form.
 */
package unnamed;

import ralnevel.FeedSpirit;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LoginScreen extends BaseScreen
{

    /**
     * One form is cleared and refilled for both modes. `emailField` appears in both, so a typed
     * address carries over when switching modes.
     */
    public Form form;
    private StringItem infoItem;
    private TextField emailField;
    private TextField passwordField;
    private TextField firstNameField;
    private TextField lastNameField;
    /**
     * Created in the static block at the bottom of the class.
     */
    private static final Command signUpCommand;
    private static final Command logInCommand;

    public LoginScreen(FeedSpirit feedspirit)
    {
        super(feedspirit);
        infoItem = new StringItem("", "");
        emailField = new TextField("Email:", "", 32, TextField.EMAILADDR);
        passwordField = new TextField("Password:", "", 20, TextField.PASSWORD);
        firstNameField = new TextField("First Name:", "", 20, TextField.ANY);
        lastNameField = new TextField("Last Name:", "", 20, TextField.ANY);
        form = new Form("");
        // Back is the only command present before a mode is chosen; `showLoginForm` and
        // `showSignUpForm` add the action command.
        form.addCommand(BaseScreen.backCommand);
        form.setCommandListener(this);
    }

    public Displayable getDisplayable()
    {
        return form;
    }

    private void showLoginForm()
    {
        form.setTitle("Initial Login");
        infoItem.setLabel("");
        infoItem.setText("IMPORTANT: Please read the tips in Help menu for how to add more RSS feeds other than the default ones.");
        form.deleteAll();
        form.append(infoItem);
        form.append(emailField);
        form.append(passwordField);
        // Removing a command the form does not hold has no effect, so exactly one of LogIn and
        // SignUp ends up on the form.
        form.removeCommand(signUpCommand);
        form.addCommand(logInCommand);
    }

    private void showSignUpForm()
    {
        form.setTitle("Sign up a FREE account");
        infoItem.setLabel("");
        infoItem.setText("Please make sure the email address is a valid one as the password will be sent to you for subsequent login.");
        form.deleteAll();
        form.append(infoItem);
        form.append(firstNameField);
        form.append(lastNameField);
        form.append(emailField);
        // Swaps the action command, mirroring `showLoginForm`.
        form.removeCommand(logInCommand);
        form.addCommand(signUpCommand);
    }

    public void onShow()
    {
        // This screen is the listener, so Yes and No arrive in its own `commandAction`, handled in
        // the first two branches there.
        showConfirm("Do you have a FeedSpirit account?", this);
    }

    public void refresh()
    {
    }

    public void commandAction(Command command, Displayable displayable)
    {
        
        try
        {
            // Yes and No are checked before anything else because the confirm alert delivers them
            // here.
            if(command == BaseScreen.yesCommand)
            {
                showLoginForm();
                spirit.display.setCurrent(form);
                return;
            }
            if(command == BaseScreen.noCommand)
            {
                showSignUpForm();
                spirit.display.setCurrent(form);
                return;
            }
            if(command == signUpCommand)
            {
                // The wait alert stays up until the queued task sets a new current displayable.
                showWait("Please wait while connecting to FeedGateway...", 2);
                TaskRunner.enqueue(new Runnable() {
                	public void run() 
                    {
                        Alert alert = new Alert("", "", null, AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        HttpConnection httpconnection = null;
                        try
                        {
                            String url;
                            // The sign-up query carries the URL-encoded email, first name and last
                            // name, plus the current `Settings.accountName` as the template value.
                            Log.log(url = (new StringBuffer()).append(BaseScreen.baseUrl).append("FeedGateway").append("/mo").append("bileSi").append("gnup.go?DIALOG-EVENT-").append("signup=1&email=").append(UrlEncoder.encode(emailField.getString())).append("&template=").append(Settings.accountName).append("&first=").append(UrlEncoder.encode(firstNameField.getString())).append("&last=").append(UrlEncoder.encode(lastNameField.getString())).toString());
                            if((httpconnection = (HttpConnection)Connector.open(url)).getResponseCode() == HttpConnection.HTTP_OK)
                            {
                                alert.setTitle("Success");
                                alert.setImage(Settings.checkIcon);
                                String response;
                                // The trimmed response message is split at the first '|'. For
                                // example, "abc|xyz" gives the account name "abc", and the
                                // password starts one character past its length, giving "xyz".
                                Settings.accountName = (response = httpconnection.getResponseMessage().trim()).substring(0, response.indexOf('|'));
                                String password = response.substring(Settings.accountName.length() + 1);
                                alert.setString((new StringBuffer()).append("Please write down your temp password \"").append(password).append("\" for ").append("FeedGateway web login.").toString());
                                FeedStore.savePreferences();
                                // After success, the alert leads to the main screen's list, and
                                // the early return skips the alert-to-form step below.
                                spirit.display.setCurrent(alert, spirit.getMainScreen().list);
                                return;
                            } else
                            {
                                alert.setTitle("Error");
                                alert.setString(httpconnection.getResponseMessage());
                                alert.setImage(Settings.alertIcon);
                            }
                        }
                        catch(Throwable throwable)
                        {
                            throwable.printStackTrace();
                            alert.setTitle("Error");
                            alert.setString(throwable.getMessage());
                            alert.setImage(Settings.alertIcon);
                        }
                        // Reached from both the error status branch and the catch block, so the
                        // user lands back on the form to retry.
                        spirit.display.setCurrent(alert, form);
                    }
                });
                return;
            }
            if(command == logInCommand)
            {
                showWait("Please wait while connecting to FeedGateway...", 2);
                TaskRunner.enqueue(new Runnable() {
                	public void run() 
                    {
						Alert alert = new Alert("", "", null, AlertType.INFO);
						alert.setTimeout(Alert.FOREVER);
						HttpConnection httpconnection = null;
						try {
							// The login query carries the URL-encoded email and password.
							String url = (new StringBuffer()).append(
									BaseScreen.baseUrl).append("FeedGateway")
									.append("/mo").append("bileSi").append(
											"gnup.go?DIALOG-EVENT-").append(
											"login=1&email=").append(
											UrlEncoder.encode(emailField.getString()))
									.append("&pwd=").append(
											UrlEncoder.encode(passwordField.getString())).toString();
							// the password part of the URL is kept out of the log
							Log.log(url.substring(0, url.indexOf("&pwd=")));
							String response = (httpconnection = (HttpConnection) Connector
									.open(url)).getResponseMessage();
							// Success needs status 200 and a non-null response message; otherwise
							// the error alert is shown.
							if (httpconnection.getResponseCode() == HttpConnection.HTTP_OK
									&& response != null) {
								// The trimmed response message becomes the account name that
								// `SyncScreen` later appends to its export address.
								Settings.accountName = response.trim();
								FeedStore.savePreferences();
								// `replaceScreen` makes the sync screen inherit this screen's
								// parent, so Back from sync does not return to login.
								replaceScreen(spirit.newSyncScreen());
								return;
							} else {
								alert.setTitle("Error");
								alert.setString(httpconnection
										.getResponseMessage());
								alert.setImage(Settings.alertIcon);
							}
						} catch (Throwable throwable) {
							throwable.printStackTrace();
							alert.setTitle("Error");
							alert.setString(throwable.getMessage());
							alert.setImage(Settings.alertIcon);
						}
						spirit.display.setCurrent(alert, form);
					}
                });
                
                return;
            } else
            {
                // Back, Select and Exit fall through to the base handler.
                super.commandAction(command, displayable);
                return;
            }
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    static 
    {
        signUpCommand = new Command("SignUp", Command.SCREEN, 0);
        logInCommand = new Command("LogIn", Command.SCREEN, 0);
    }
}
