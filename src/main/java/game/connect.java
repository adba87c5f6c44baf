/*
 * Sends msg and the Device application property as a GET request on a background thread. It reads
 * the whole reply and passes it to lock_gprs.proccessMsg, or calls errorScreen on failure. A
 * static flag allows only one running request thread across all instances, and either outcome ends
 * the loop.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

class connect implements Runnable {

    private lock_gprs midlet;
    private String msg;
    private InputStream iStream;
    private HttpConnection connection;
    
    private String BaseUrl = "http://service.example/u2.aspx?KEY=U&ID=";
    private String responseMsg = "";
    private static boolean isThreadContinue = false;

    public connect(lock_gprs lock_gprs, String msg) {
        this.midlet = lock_gprs;
        this.msg = msg;
        // Constructing an instance starts the request at once, but if a request thread is already
        // running, no new thread is created.
        start();
    }

    private void openConnection() throws Exception {
        try {
            connection = (HttpConnection) Connector.open(BaseUrl + msg + "&DEVICE=" + midlet.getAppProperty("Device"));
            connection.setRequestMethod(HttpConnection.GET);
            iStream = ( (InputConnection) connection ).openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int ch;
            while ( ( ch = iStream.read() ) != -1 ) buffer.write(ch);
            // Decodes the bytes with the platform default encoding.
            responseMsg = new String(buffer.toByteArray());
            buffer.close();
            proccessMsg();
            System.out.println("msg: " + responseMsg);
        } catch (IOException e) {
            System.out.println(e.toString());
            throw new Exception(e.toString());
        } finally {
            try {
                if (iStream != null) iStream.close();
                if (connection != null) connection.close();
            } catch (IOException e) {
                throw new Exception(e.toString());
            }
        }
        
    }

    private void proccessMsg() {
        midlet.proccessMsg(responseMsg);
        // Clears the flag so that run's loop exits after one successful reply.
        stop();
    }

    public void start() {
        if (!isThreadContinue) {
            isThreadContinue = true;
            new Thread(this).start();
        }
    }

    public static void stop() {
        if (isThreadContinue) isThreadContinue = false;
    }

    public void run() {
        // The loop repeats only while the flag stays set, and both the success and error paths
        // clear it, so normally it makes a single pass.
        while (isThreadContinue) {
            try {
                openConnection();
            } catch (Exception e) {
                midlet.errorScreen();
                stop();
            }
        }
    }
}
