/*
 * A MIDlet lock screen: a form with an ID field, a reply line and send and exit commands. Pressing
 * send hands the field's current text to a new connect object. From there, proccessMsg puts a
 * reply on the form, or errorScreen raises an alert over it.
 */
package game;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * GPRS lock screen: sends the typed ID to the lock server through connect and shows its reply.
 */
public class lock_gprs extends MIDlet implements CommandListener {

    protected Form form;
    protected TextField idField;
    protected StringItem reply;
    protected Command sendCommand = new Command("g\u00f6nder", Command.OK, 1);
    protected Command exitCommand = new Command("\u00e7\u0131k\u0131\u015f", Command.EXIT, 2);

    protected void startApp() {
        // startApp runs again after every resume, so the form is built only on the first call.
        // Later calls just show it again, keeping the typed ID and the last reply.
        if (form == null) {
            form = new Form("kilit");
            // The field holds at most 20 characters and starts empty, so a send with nothing typed
            // passes an empty string.
            idField = new TextField("ID", "", 20, TextField.ANY);
            reply = new StringItem("sunucu", "");
            form.append(idField);
            form.append(reply);
            form.addCommand(sendCommand);
            form.addCommand(exitCommand);
            form.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(form);
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) { }

    public void commandAction(Command c, Displayable d) {
        if (c == sendCommand) {
            // The ID is read at the moment of the press, and each press makes its own connect.
            new connect(this, idField.getString());
        } else if (c == exitCommand) {
            // notifyDestroyed does not call destroyApp itself, so it is called first here.
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /** Shows the server's reply on the lock screen. */
    public void proccessMsg(String msg) {
        reply.setText(msg);
    }

    /** Shows that the server could not be reached. */
    public void errorScreen() {
        // The two-argument setCurrent shows the alert and returns to the form once it is
        // dismissed, so the ID stays ready for another try.
        Display.getDisplay(this).setCurrent(
                new Alert("hata", "ba\u011flant\u0131 kurulamad\u0131", null, AlertType.ERROR), form);
    }
}
