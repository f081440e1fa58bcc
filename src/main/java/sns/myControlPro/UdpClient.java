/*
 * Background thread that sends text commands to the server over UDP and turns the replies into
 * Handler messages. setResponseHandler also creates the command queue, so it must be called before
 * queueCommand or start. run then sends the queued commands one at a time, in order. Replies to
 * connect, script and screen commands are read on the same socket, and the bitmaps they describe
 * are downloaded or decoded into ControlView's shared list, with their index reported. A read
 * timeout becomes either a re-queued script request or a connection-lost report that stops the
 * thread.
 */
package sns.myControlPro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Vector;

public final class UdpClient extends Thread {
    /**
     * Volatile so that a stop request from another thread is seen by the polling loop in run;
     * connectionLost also sets it.
     */
    public volatile boolean stopped = false;
    /**
     * Raw Vector used as a FIFO shared between callers of queueCommand and this thread; it is null
     * until setResponseHandler runs.
     */
    private Vector commandQueue = null;
    private Handler responseHandler = null;
    /**
     * Set once any CONNECT command has been sent; run checks it before deciding whether to send a
     * final DISCONNECT.
     */
    private boolean connectRequested = false;
    private boolean connectionLost = false;

    /**
     * Replaces the queue with a new empty one, so any commands queued before this call are
     * dropped.
     */
    public final void setResponseHandler(final Handler rh) {
        commandQueue = new Vector();
        responseHandler = rh;
    }

    /**
     * Appends at the tail. Before setResponseHandler the queue is null, so the add fails into the
     * log and the command is lost.
     */
    public final void queueCommand(String strCommand) {
        try {
            commandQueue.add(strCommand);
        } catch (Exception e) {
            logMessage("e", "queueMessage error: " + e.toString());
        }
    }

    /**
     * Sends one command on a fresh socket. For commands that expect replies, it reads datagrams
     * until an ACK! or DENIED! marker, passing screen shots and script lists to the handler along
     * the way. It may re-queue the command, report a lost connection, or send SCREEN_SHOT_LOAD
     * itself. The finally block reports the reply to any CONNECT command, even when sending
     * failed.
     */
    private void sendCommand(String strCommand) {
        DatagramSocket udpSocket = null;
        String strResponse = "";

        try {
            if (strCommand != null) {
                // Matches a bare CONNECT or CONNECT[...] but not DISCONNECT, which contains
                // CONNECT without the bracket.
                if (strCommand.equals("CONNECT")
                        || strCommand.indexOf("CONNECT[") >= 0) {
                    this.connectRequested = true;
                }

                udpSocket = new DatagramSocket();
                // The address and port are read from myControlPro at send time, so a change takes
                // effect on the next command.
                final int port = myControlPro.defaultPort;
                final InetAddress serverAddress = InetAddress
                        .getByName(myControlPro.serverIp);
                final byte[] buffer = strCommand.getBytes();
                final DatagramPacket packet = new DatagramPacket(buffer,
                        buffer.length, serverAddress, port);
                byte[] buf;

                // Each receive waits at most three seconds; readResponse and readBytes turn a
                // timeout into an empty result.
                udpSocket.setSoTimeout(3000);
                udpSocket.send(packet);

                // ignore response from disconnect
                if ((strCommand.indexOf("CONNECT") >= 0
                        || strCommand.indexOf("SCRIPT") >= 0 || strCommand
                        .indexOf("SCREEN") >= 0)
                        && strCommand.indexOf("DISCONNECT") == -1) {

                    // An empty first reply means nothing came back in time: script commands are
                    // retried, and any other command counts as a lost connection.
                    strResponse = readResponse(udpSocket);
                    if (strResponse.length() == 0) {
                        if (strCommand.indexOf("SCRIPT") >= 0) {
                            retryScriptLoad(strCommand);
                        } else {
                            connectionLost();
                        }
                        return;
                    } else {
                        // Each pass handles one reply and then reads the next, so a single command
                        // can receive many datagrams before its terminator arrives.
                        while (strResponse.indexOf("ACK!") == -1
                                && strResponse.indexOf("DENIED!") == -1) {
                            if (strResponse.indexOf("SCREEN[") >= 0) {
                                final String cmd = "SCREEN[";
                                final int startIx = strResponse
                                        .indexOf(cmd);

                                // For a reply "SCREEN[8080]", the text after the marker is
                                // "8080]", and the part before "]" gives the port 8080.
                                final String httpPort = strResponse
                                        .substring(startIx + cmd.length());
                                final String httpPortVal = httpPort
                                        .substring(0, httpPort.indexOf("]"));
                                // The millisecond timestamp makes each image URL distinct.
                                final Bitmap b = downloadBitmap("http://"
                                        + myControlPro.serverIp + ":"
                                        + httpPortVal + "/image"
                                        + System.currentTimeMillis() + ".png");

                                // The bitmap is only appended if not already present; the index
                                // sent below is its position in this shared list.
                                if (!ControlView.scriptBitmaps.contains(b)) {
                                    ControlView.scriptBitmaps.add(b);
                                }

                                // The bitmap is stored even when no handler is set; only the
                                // notification is skipped.
                                if (responseHandler != null) {
                                    final int index = ControlView.scriptBitmaps
                                            .indexOf(b);

                                    // Set up a Message with a Bundle and Data to pass
                                    // to the waiting Handler.
                                    final Message msg = new Message();
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("response", "");
                                    bundle.putString("action", "screen_shot");
                                    bundle.putInt("index", index);

                                    msg.setData(bundle);
                                    responseHandler.sendMessage(msg);
                                }

                            } else if (strResponse.indexOf("SCRIPTS") >= 0) {
                                // The script list arrives as one name datagram per script, each
                                // followed by its image datagrams, until ACK!. An empty read
                                // aborts the list and re-queues the whole command.
                                while (strResponse.indexOf("ACK!") == -1) {
                                    strResponse = readResponse(udpSocket);

                                    if (strResponse.length() == 0) {
                                        retryScriptLoad(strCommand);
                                        return;
                                    } else {
                                        if (strResponse.indexOf("ACK!") == -1) {
                                            long size = 0;
                                            String strImageName = strResponse;
                                            final String sizeMarker = " <";

                                            // A line such as "Media <2500>" splits at the last "
                                            // <" into the name "Media" and the size 2500. A line
                                            // without the marker is taken whole as the name, with
                                            // size 0.
                                            if (strResponse.indexOf(sizeMarker) >= 0) {
                                                final String strSize = strResponse
                                                        .substring(strResponse
                                                                .lastIndexOf(sizeMarker)
                                                                + sizeMarker
                                                                        .length());
                                                size = Long.parseLong(strSize
                                                        .substring(
                                                                0,
                                                                strSize.indexOf(">")));
                                                strImageName = strResponse
                                                        .substring(
                                                                0,
                                                                strResponse
                                                                        .lastIndexOf(sizeMarker));
                                            }

                                            // Collects the image one datagram at a time,
                                            // subtracting 1024 per packet. A size of 2500 reads
                                            // three packets (2500, 1476, 452 remaining before
                                            // each). A size of 0 still reads one packet, because
                                            // the test comes after the read.
                                            buf = new byte[0];
                                            do {

                                                final byte[] temp = readBytes(udpSocket);

                                                // A missing chunk abandons this script and the rest
                                                // of the list, and re-queues the original command.
                                                if (temp.length == 0) {
                                                    retryScriptLoad(strCommand);
                                                    return;
                                                } else {
                                                    // Appends the new chunk to the bytes gathered so far
                                                    // by copying both into a fresh array.
                                                    if (buf.length > 0) {
                                                        final byte[] combined = new byte[buf.length
                                                                + temp.length];
                                                        System.arraycopy(buf, 0,
                                                                combined, 0,
                                                                buf.length);
                                                        System.arraycopy(temp, 0,
                                                                combined,
                                                                buf.length,
                                                                temp.length);
                                                        buf = combined;
                                                    } else {
                                                        buf = temp;
                                                    }
                                                }
                                                size -= 1024;

                                            } while (size > 0);

                                            // decodeByteArray returns null when the gathered bytes
                                            // are not a decodable image.
                                            final Bitmap b = BitmapFactory
                                                    .decodeByteArray(buf, 0,
                                                            buf.length);

                                            if (!ControlView.scriptBitmaps
                                                    .contains(b)) {
                                                ControlView.scriptBitmaps
                                                        .add(b);
                                            }
                                            // Counts every decoded script, duplicates included;
                                            // the REQ_SCRIPTS retry below treats a count of zero
                                            // as nothing having arrived.
                                            ControlView.scriptCount++;

                                            if (responseHandler != null) {
                                                final int index = ControlView.scriptBitmaps
                                                        .indexOf(b);

                                                // Set up a Message with a Bundle and Data to pass
                                                // to the
                                                // waiting Handler.
                                                final Message msg = new Message();
                                                final Bundle bundle = new Bundle();
                                                bundle.putString("response", "");
                                                bundle.putString("action",
                                                        "script_info");
                                                bundle.putString("script",
                                                        strImageName);
                                                bundle.putInt("index", index);

                                                msg.setData(bundle);
                                                responseHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                            }

                            // After a handled reply, the loop stops at a terminator. Otherwise it
                            // reads the next reply, and an empty read there counts as a lost
                            // connection, even during script loading.
                            if (strResponse.indexOf("ACK!") == -1
                                    && strResponse.indexOf("DENIED!") == -1) {
                                strResponse = readResponse(udpSocket);

                                if (strResponse.length() == 0) {
                                    connectionLost();
                                    return;
                                }
                            } else {
                                break;
                            }
                            if (strResponse == null) {
                                break;
                            }
                        }
                    }

                    // Commands that list or change scripts end with a message to the handler once
                    // the reply loop has finished.
                    if (strCommand.indexOf("REQ_SCRIPTS") >= 0
                            || strCommand.indexOf("ADD_SCRIPT") >= 0
                            || strCommand.indexOf("REMOVE_SCRIPT") >= 0) {

                        if (responseHandler != null) {
                            // Set up a Message with a Bundle and Data to pass to the
                            // waiting Handler.
                            final Message msg = new Message();
                            final Bundle bundle = new Bundle();
                            bundle.putString("response", "");
                            boolean retry = false;

                            if (strCommand.indexOf("REQ_SCRIPTS") >= 0) {
                                // With no scripts loaded, REQ_SCRIPTS is re-queued while attempts
                                // are under three, or under five when ControlView.refresh is set.
                                // For example, 3 attempts with refresh set retries and becomes 4,
                                // while 5 attempts sends script_end.
                                if (ControlView.scriptCount == 0
                                        && (ControlView.scriptAttempts < 3 || (ControlView.scriptAttempts < 5 && ControlView.refresh))) {
                                    retry = true;
                                }
                                if (retry) {
                                    ControlView.scriptAttempts++;
                                    logMessage("i", "<< no scripts loaded - "
                                            + "retrying (attempts = "
                                            + ControlView.scriptAttempts
                                            + " REFRESH = "
                                            + ControlView.refresh
                                            + ")"
                                            + " >>");
                                    queueCommand("REQ_SCRIPTS");
                                } else {
                                    bundle.putString("action", "script_end");
                                }
                            } else {
                                bundle.putString("action", "scripts_updated");
                            }

                            // A retry sends no message, so the handler only hears about
                            // REQ_SCRIPTS once retrying has ended.
                            if (!retry) {
                                bundle.putString("script", "");
                                msg.setData(bundle);
                                responseHandler.sendMessage(msg);
                            }
                        }
                    }

                    // SCREEN_SHOT_TAKE is followed by SCREEN_SHOT_LOAD on this same thread after
                    // half a second, without passing through the queue.
                    if (strResponse.indexOf("ACK") >= 0
                            && strCommand.indexOf("SCREEN_SHOT_TAKE") >= 0) {
                        logMessage("i", "ACK (auto-responding)");
                        Thread.sleep(500);
                        sendCommand("SCREEN_SHOT_LOAD");
                    } else if (strResponse.indexOf("DENIED!") >= 0) {
                        logMessage("i", "DENIED");
                    } else {
                        logMessage("i", "ACK");
                    }
                }
            } else {
                logMessage("i", "ignoring null cmd");
            }
        } catch (Exception e) {
            logMessage("e", "sendMessage error: " + e.toString());
            // The exception text replaces the reply, so a failed CONNECT still reports something
            // to the handler below.
            strResponse = e.toString();
        } finally {
            // Each command opens its own socket, and it is closed here on every path.
            if (udpSocket != null) {
                udpSocket.close();
            }

            // CONNECT results go to the handler under "response" alone. The value is the server
            // reply, an empty string after a timeout, or an exception text.
            if (strCommand != null
                    && (strCommand.equals("CONNECT") || strCommand
                            .indexOf("CONNECT[") >= 0)) {
                if (responseHandler != null) {
                    // Set up a Message with a Bundle and Data to pass to the
                    // waiting Handler.
                    final Message msg = new Message();
                    final Bundle bundle = new Bundle();
                    bundle.putString("response", strResponse);

                    msg.setData(bundle);
                    responseHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Polls the queue every 10 ms and sends its head, removing it only after sendCommand returns.
     * Retries appended during the send therefore wait at the tail.
     */
    public final void run() {
        try {
            while (!this.stopped) {
                // Only one command is in flight at a time, because sendCommand blocks through all
                // of its reads.
                if (commandQueue.size() > 0) {
                    sendCommand((String) commandQueue.get(0));
                    commandQueue.remove(0);
                } else {
                    Thread.sleep(10);
                }
            }
            // On stop, DISCONNECT is sent only when the connection was not lost and this thread
            // never sent a CONNECT command.
            if (this.stopped && !this.connectionLost
                    && !this.connectRequested) {
                sendCommand("DISCONNECT");
            }
            logMessage("i", "UDPClient terminated");
        } catch (Exception e) {
            logMessage("e", "UDPClient error: " + e.toString());
        }
    }

    /**
     * Reads one datagram of up to 1024 bytes as a string in the platform charset. A timeout or
     * error is logged and returns an empty string, which callers treat as no reply.
     */
    private static String readResponse(final DatagramSocket ds) {
        String strResponse = "";
        try {
            final byte[] response = new byte[1024];
            final DatagramPacket dp = new DatagramPacket(response,
                    response.length);

            ds.receive(dp);
            // Only the received length is decoded, so a short reply has no trailing zero
            // characters.
            strResponse = new String(dp.getData(), 0, dp.getLength());
        } catch (Exception e) {
            logMessage("e", "readResponse error: " + e.toString());
        }

        return strResponse;
    }

    /**
     * Works like readResponse but returns the raw bytes, trimmed to the received length, or an
     * empty array on failure.
     */
    private static byte[] readBytes(final DatagramSocket ds) {
        byte[] response = new byte[0];
        try {
            final byte[] received = new byte[1024];
            final DatagramPacket dp = new DatagramPacket(received,
                    received.length);

            ds.receive(dp);
            response = Arrays.copyOf(dp.getData(), dp.getLength());
        } catch (Exception e) {
            logMessage("e", "readBytes error: " + e.toString());
        }

        return response;
    }

    /**
     * Stops the run loop, prevents the final DISCONNECT, and tells the handler with the
     * "[CONNECTION_LOST]" response.
     */
    private void connectionLost() {
        try {
            logMessage("e", "<< connection lost >>");
            this.stopped = true;
            this.connectionLost = true;

            if (responseHandler != null) {
                // Set up a Message with a Bundle and Data to pass to the
                // waiting Handler.
                final Message msg = new Message();
                final Bundle bundle = new Bundle();
                bundle.putString("response", "[CONNECTION_LOST]");

                msg.setData(bundle);
                responseHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            logMessage("e", "connectionLost error: " + e.toString());
        }
    }

    /**
     * Re-queues the failed command while ControlView.scriptAttempts is under three. That counter
     * is shared with the REQ_SCRIPTS retry, so retries from either path draw on the same count.
     */
    private void retryScriptLoad(String strCommand) {
        try {
            if (ControlView.scriptAttempts < 3) {
                ControlView.scriptAttempts++;
                logMessage("i", "<< script load failed - retrying (attempts = "
                        + ControlView.scriptAttempts + ") cmd: " + strCommand
                        + " >>");
                queueCommand(strCommand);
            } else {
                logMessage("e", "<< script load failed (max attempts retried) >>");
            }
        } catch (Exception e) {
            logMessage("e", "scriptLoadFailed error: " + e.toString());
        }
    }

    /**
     * Writes to the Android log under the myControl tag only while myControlPro.debugLogging is
     * set; levels other than "e" and "i" are dropped.
     */
    private static void logMessage(String strLevel, String strMsg) {
        try {
            if (myControlPro.debugLogging) {
                if (strLevel.equals("e")) {
                    Log.e("myControl", "[UDPClient]: " + strMsg);
                } else if (strLevel.equals("i")) {
                    Log.i("myControl", "[UDPClient]: " + strMsg);
                }
            }
        } catch (Exception e) {
            Log.e("myControl",
                    "[UDPClient]: " + e.toString());
        }
    }

    /**
     * Fetches an image over HTTP and decodes it from a buffered stream; an I/O failure is logged
     * and yields null.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap result = null;
        try {
            final URL imageUrl = new URL(url);

            final URLConnection ucon = imageUrl.openConnection();
            ucon.connect();

            final InputStream is = ucon.getInputStream();
            final BufferedInputStream bis = new BufferedInputStream(is, 8192);

            result = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException io) {
            logMessage("e", "Error getting bitmap" + io.toString());
        }

        return result;
    }
}
