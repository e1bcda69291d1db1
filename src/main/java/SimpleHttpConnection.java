import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

/**
 * Minimal HTTP/1.0 client over a raw socket. Nothing goes on the wire until a call needs the
 * connection, and connect() opens it only once per instance.
 */
public final class SimpleHttpConnection implements HttpConnection
{

    private SocketConnection socket;
    private String host;
    private int port;
    private String requestMethod;
    /**
     * Flat list of alternating name and value entries; buildRequest and setRequestProperty step
     * through it by 2.
     */
    private Vector requestHeaders;
    private String path;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String url;
    /**
     * Set before the socket is opened, so after a failed open, later calls do not try to connect
     * again.
     */
    private boolean connected;
    /**
     * True while a request body may still be written; the next connect() call flushes it and then
     * reads the response.
     */
    private boolean responsePending;
    private int responseCode;
    private String responseMessage;
    /**
     * Response headers as alternating name and value entries, in arrival order;
     * getHeaderField(int) and getHeaderFieldKey index into it.
     */
    private Vector headerFields;
    private String httpVersion;
    /**
     * Reused by every readRawLine call, so each line's content is overwritten by the next read.
     */
    private StringBuffer lineBuffer;

    public SimpleHttpConnection(String s)
        throws IOException
    {
        requestMethod = "GET";
        headerFields = new Vector();
        requestHeaders = new Vector();
        httpVersion = "1.0";
        lineBuffer = new StringBuffer(100);
        url = s;
        parseUrl(s);
    }

    /**
     * Example: the remainder h:81/x/y gives host h, port 81 and path /x/y; without a slash the
     * path is /, and without a colon the port is 80.
     */
    private void parseUrl(String s)
        throws IOException
    {
        String s1 = "http://";
        if(!s.startsWith(s1))
            throw new IOException((new StringBuffer("Invalid url:")).append(s).append(", expected:").append(s1).toString());
        host = s.substring(s1.length());
        int i = host.indexOf('/');
        if(i != -1)
        {
            path = host.substring(i);
            host = host.substring(0, i);
        } else
        {
            path = "/";
        }
        // The colon is searched only after the path has been cut off, so a colon in the path is
        // not mistaken for a port.
        i = host.indexOf(':');
        if(i != -1)
        {
            try
            {
                port = Integer.parseInt(host.substring(i + 1));
            }
            catch(Exception exception)
            {
                throw new IOException((new StringBuffer("Unable to parse port number from url:\"")).append(s).append("\"").append(" ").append(exception.toString()).toString());
            }
            host = host.substring(0, i);
        } else
        {
            port = 80;
        }
        // The Host value always carries the port, even when it is the default 80.
        requestHeaders.addElement("Host");
        requestHeaders.addElement((new StringBuffer(String.valueOf(host))).append(":").append(port).toString());
        requestHeaders.addElement("User-Agent");
        requestHeaders.addElement("Profile/MIDP-2.0 Configuration/CLDC-1.1 Tools/XpressSuite");
        requestHeaders.addElement("Accept-Language");
        requestHeaders.addElement("en-US");
    }

    public final InputStream openInputStream()
    {
        // The returned stream starts at the body, because connect() has already consumed the
        // status line and headers, unless a body is still pending.
        connect();
        return inputStream;
    }

    public final OutputStream openOutputStream()
    {
        // The body is written before the response is read, on the next call that needs it.
        if(!connected)
            responsePending = true;
        connect();
        return outputStream;
    }

    /**
     * Each resource is closed separately and its errors are ignored, so one failure does not keep
     * the others open; connected stays set, so accessors called afterward return the values
     * already read.
     */
    public final void close()
    {
        closeOutput();
        if(inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch(Throwable ignored) { }
            inputStream = null;
        }
        if(socket != null)
        {
            try
            {
                socket.close();
            }
            catch(Throwable ignored) { }
            socket = null;
        }
    }

    private void closeOutput()
    {
        if(outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch(Throwable ignored) { }
            outputStream = null;
        }
    }

    private void connect()
    {
        if(connected)
        {
            // This is the second pass after openOutputStream: the body written by the caller is
            // flushed first, so the server has the whole request before the response is read.
            if(responsePending && inputStream != null)
            {
                responsePending = false;
                try
                {
                    outputStream.flush();
                    parseStatusLine();
                    readHeaders();
                }
                catch(Throwable throwable)
                {
                    // sneakyThrow rethrows a checked IOException from these public methods, which
                    // declare no exceptions.
                    throw sneakyThrow(throwable);
                }
            }
            return;
        }
        connected = true;
        try
        {
            socket = (SocketConnection)Connector.open((new StringBuffer("socket://")).append(host).append(":").append(port).toString());
            try
            {
                // The buffers are raised to at least 1024 bytes; a platform may reject these
                // options, so any failure is ignored and the defaults stay.
                if(socket.getSocketOption(SocketConnection.RCVBUF) < 1024)
                    socket.setSocketOption(SocketConnection.RCVBUF, 1024);
                if(socket.getSocketOption(SocketConnection.SNDBUF) < 1024)
                    socket.setSocketOption(SocketConnection.SNDBUF, 1024);
            }
            catch(Throwable ignored) { }
            String s = buildRequest();
            outputStream = socket.openOutputStream();
            // The request headers go out at once; with openOutputStream, the body follows on the
            // same stream.
            outputStream.write(s.getBytes());
            inputStream = new WrappedInputStream(socket.openInputStream());
            // The status line and headers are consumed now, or after the body when one is to be
            // written, so the stream handed to callers starts at the body.
            if(responsePending)
                return;
            parseStatusLine();
            readHeaders();
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Example: the default request becomes the line "GET /x HTTP/1.0" followed by the Host,
     * User-Agent and Accept-Language lines, each ending in CRLF, and then an empty CRLF line that
     * ends the headers.
     */
    private String buildRequest()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(requestMethod).append(" ").append(path).append(" ").append("HTTP/").append(httpVersion);
        buffer.append("\r\n");
        int i = requestHeaders.size();
        for(int j = 0; j < i; j += 2)
        {
            String s = (String)requestHeaders.elementAt(j);
            String s1 = (String)requestHeaders.elementAt(j + 1);
            buffer.append(s).append(": ").append(s1);
            buffer.append("\r\n");
        }

        buffer.append("\r\n");
        return buffer.toString();
    }

    /**
     * Example: for "HTTP/1.1 200 OK", the slash is at 4 and the space at 8, k is 12, the code is
     * 200 and the message is "OK". A line without a slash, without a space, or with fewer than
     * three characters after the space leaves both fields unchanged.
     */
    private void parseStatusLine()
        throws IOException
    {
        String s = readLine();
        if(s == null)
            throw new IOException("No response from " + host);
        int i = s.indexOf('/');
        if(i < 0)
            return;
        int j = s.indexOf(' ', i);
        if(j < 0)
            return;
        String s1 = s.substring(i + 1, j);
        int k = j + 1 + 3;
        if(k > s.length())
            return;
        try
        {
            responseCode = Integer.parseInt(s.substring(j + 1, k));
        }
        catch(Exception ignored) { }
        // The message is still set when the three characters are not a number.
        responseMessage = s.substring(k).trim();
    }

    /**
     * Reads one byte at a time up to and including LF, or to the end of the stream. Each byte
     * becomes one char, so multi-byte characters are not decoded. Returns null only when no byte
     * was read.
     */
    private StringBuffer readRawLine()
        throws IOException
    {
        lineBuffer.setLength(0);
        int i;
        while((i = inputStream.read()) >= 0) 
        {
            lineBuffer.append((char)i);
            if(i == 10)
                break;
        }
        if(lineBuffer.length() == 0)
            return null;
        else
            return lineBuffer;
    }

    /**
     * Strips a trailing LF or CRLF; a lone CR is kept, and a final line without LF is returned as
     * is.
     */
    private String readLine()
        throws IOException
    {
        StringBuffer buffer;
        int i;
        if((buffer = readRawLine()) == null)
            return null;
        i = buffer.length();
        int j = 0;
        if(i > 0 && buffer.charAt(i - 1) == '\n')
        {
            j++;
            if(i > 1 && buffer.charAt(i - 2) == '\r')
                j++;
        }
        buffer.setLength(i - j);
        return buffer.toString();
    }

    /**
     * Stops at the first empty or whitespace-only line, or at the end of the stream. A line
     * starting with a space or tab is appended to the current value after one space. Each header
     * is stored only when the next header line or the end is reached, so continuation lines can
     * still join it.
     */
    private void readHeaders()
        throws IOException
    {
        String s = null;
        StringBuffer buffer = new StringBuffer();
        String s1;
        while((s1 = readLine()) != null && s1.trim().length() >= 1) 
            if(s1.charAt(0) == ' ' || s1.charAt(0) == '\t')
            {
                buffer.append(' ');
                buffer.append(s1.trim());
            } else
            {
                if(s != null)
                {
                    headerFields.addElement(s);
                    headerFields.addElement(buffer.toString());
                }
                int i = s1.indexOf(":");
                if(i < 0)
                    continue;
                s = s1.substring(0, i).trim();
                buffer.setLength(0);
                buffer.append(s1.substring(i + 1).trim());
            }
        if(s != null)
        {
            headerFields.addElement(s);
            headerFields.addElement(buffer.toString());
        }
    }

    public final String getURL()
    {
        return url;
    }

    public final String getProtocol()
    {
        return "http";
    }

    /**
     * Example: for the path /a/b.txt?x#y, the text after the last slash is b.txt?x#y, and cutting
     * at ? and # gives b.txt. A path ending in a slash gives null.
     */
    public final String getFile()
    {
        String s = null;
        int i;
        if((i = path.lastIndexOf('/') + 1) != 0 && i < path.length())
        {
            s = path.substring(i);
            int j;
            if((j = s.indexOf("?")) != -1)
                s = s.substring(0, j);
            if((j = s.indexOf("#")) != -1)
                s = s.substring(0, j);
        }
        return s;
    }

    public final String getRef()
    {
        String s = null;
        int i;
        if((i = path.lastIndexOf('#') + 1) != 0 && i < path.length())
            s = path.substring(i);
        return s;
    }

    public final String getQuery()
    {
        String s = null;
        int i;
        // Everything after the last ? is returned, including any fragment: /a?x#y gives x#y. A
        // trailing ? or no ? gives null.
        if((i = path.lastIndexOf('?') + 1) != 0 && i < path.length())
            s = path.substring(i);
        return s;
    }

    public final String getHost()
    {
        return host;
    }

    public final int getPort()
    {
        return port;
    }

    public final String getRequestMethod()
    {
        return requestMethod;
    }

    public final void setRequestMethod(String method)
    {
        requestMethod = method;
    }

    public final String getRequestProperty(String key)
    {
        return Event.findValue(key, requestHeaders);
    }

    /**
     * Replaces the value of the first name that matches without regard to case, or else appends a
     * new pair. The change reaches the server only if it is made before connect() sends the
     * request.
     */
    public final void setRequestProperty(String key, String value)
    {
        key = key.trim();
        value = value.trim();
        int i = requestHeaders.size();
        for(int j = 0; j < i; j += 2)
        {
            if(StringUtil.equalsIgnoreCase((String)requestHeaders.elementAt(j), key))
            {
                requestHeaders.setElementAt(value, j + 1);
                return;
            }
        }

        requestHeaders.addElement(key);
        requestHeaders.addElement(value);
    }

    public final int getResponseCode()
    {
        connect();
        return responseCode;
    }

    public final String getResponseMessage()
    {
        connect();
        return responseMessage;
    }

    public final String getHeaderField(String name)
    {
        connect();
        return Event.findValue(name, headerFields);
    }

    public final String getHeaderField(int i)
    {
        connect();
        // Header n maps to the value at 2n+1 and its key at 2n; for example, i = 1 reads element
        // 3. An index past the end gives null.
        int j = i + i + 1;
        String s = null;
        if(j < headerFields.size())
            s = (String)headerFields.elementAt(j);
        return s;
    }

    public final String getHeaderFieldKey(int i)
    {
        connect();
        int j = i + i;
        String s = null;
        if(j < headerFields.size())
            s = (String)headerFields.elementAt(j);
        return s;
    }

    /**
     * Returns the default when the header is missing or not an integer, because parseInt throws on
     * null and on non-numeric text.
     */
    public final int getHeaderFieldInt(String s, int i)
    {
        String s1 = getHeaderField(s);
        try
        {
            return Integer.parseInt(s1);
        }
        catch(Exception exception)
        {
            return i;
        }
    }

    public final DataInputStream openDataInputStream()
    {
        return new DataInputStream(openInputStream());
    }

    public final DataOutputStream openDataOutputStream()
    {
        return new DataOutputStream(openOutputStream());
    }

    /**
     * Returns null when connecting fails with an IOException.
     */
    public final String getType()
    {
        String s;
        try
        {
            // lets the catch see IOExceptions that connect() rethrows unchecked
            if(false)
                throw (IOException)null;
            s = getHeaderField("content-type");
        }
        catch(IOException ignored)
        {
            s = null;
        }
        return s;
    }

    public final String getEncoding()
    {
        String s;
        try
        {
            // lets the catch see IOExceptions that connect() rethrows unchecked
            if(false)
                throw (IOException)null;
            s = getHeaderField("content-encoding");
        }
        catch(IOException ignored)
        {
            s = null;
        }
        return s;
    }

    public final long getLength()
    {
        long l;
        try
        {
            // lets the catch see IOExceptions that connect() rethrows unchecked
            if(false)
                throw (IOException)null;
            // -1 stands for an unknown length, both when the header is absent and when connecting
            // fails.
            l = getHeaderFieldInt("content-length", -1);
        }
        catch(IOException ignored)
        {
            l = -1L;
        }
        return l;
    }

    /**
     * If the header is missing or its date cannot be parsed, the caller's default l is returned
     * unchanged.
     */
    public final long getHeaderFieldDate(String s, long l)
    {
        connect();
        s = getHeaderField(s);
        try
        {
            l = Event.parseDate(s);
        }
        catch(Exception ignored) { }
        return l;
    }

    /**
     * 0 is returned when there is no expires header or it cannot be parsed.
     */
    public final long getExpiration()
    {
        connect();
        return getHeaderFieldDate("expires", 0L);
    }

    public final long getDate()
    {
        connect();
        return getHeaderFieldDate("date", 0L);
    }

    public final long getLastModified()
    {
        connect();
        return getHeaderFieldDate("last-modified", 0L);
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is rethrown without
     * being declared. The method never returns normally; callers write "throw sneakyThrow(t)" so
     * the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
        throws T
    {
        throw (T)t;
    }
}
