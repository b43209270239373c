package com.hg.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 配置文件, 路径可为:
 * class://类名/路径 (由该类的ClassLoader取资源, 路径从类路径根算起),
 * http(s):// 等URL, file:URL 或本地文件路径。
 */
public class ConfigFile {
    /**
     * Contents of class:// and remote sources by path, read once; null empties it.
     */
    public static HashMap cache = new HashMap();

    private String path;

    public ConfigFile(String path) {
        this.path = path;
    }

    private boolean isLocal() {
        return path.startsWith("file:") || path.indexOf("://") < 0;
    }

    private File getFile() throws Exception {
        // A file: URL goes through a URI, so escapes such as %20 become the real characters; other
        // local paths are used as they are.
        return path.startsWith("file:") ? new File(new URL(path).toURI()) : new File(path);
    }

    public InputStream openStream() throws IOException {
        if (isLocal()) {
            try {
                return new FileInputStream(getFile());
            } catch (FileNotFoundException ex) {
                // FileNotFoundException passes through unchanged; any other failure, such as a
                // malformed file: URL, becomes a FileNotFoundException naming the path.
                throw ex;
            } catch (Exception ex) {
                throw new FileNotFoundException(path);
            }
        }
        byte[] data;
        // The map is read and filled under the class lock, but the fetch runs outside it. If two
        // threads miss at once, each fetches and the later put wins.
        synchronized (ConfigFile.class) {
            // A null cache is replaced before use, which is how setting it to null empties it.
            if (cache == null)
                cache = new HashMap();
            data = (byte[]) cache.get(path);
        }
        if (data == null) {
            // A failed fetch throws before anything is stored, so the next call tries again.
            data = StreamUtil.readBytes(openSource());
            synchronized (ConfigFile.class) {
                if (cache == null)
                    cache = new HashMap();
                cache.put(path, data);
            }
        }
        return new ByteArrayInputStream(data);
    }

    public InputStream getInputStream() throws IOException {
        return openStream();
    }

    private InputStream openSource() throws IOException {
        if (path.startsWith("class://")) {
            String rest = path.substring(8);
            int pos = rest.indexOf('/');
            InputStream in = null;
            try {
                in = Class.forName(rest.substring(0, pos)).getResourceAsStream(rest.substring(pos));
            } catch (Exception ex) {
            }
            if (in == null)
                throw new FileNotFoundException(path);
            return in;
        }
        URLConnection conn = new URL(path).openConnection();
        // HTTP and HTTPS connections are read through HttpContent; other URL schemes use the
        // connection's own stream.
        if (conn instanceof HttpURLConnection)
            return new HttpContent((HttpURLConnection) conn).getInputStream();
        return conn.getInputStream();
    }

    /**
     * Writes a local file (path or file: URL), creating its folder; other sources are read-only.
     */
    public OutputStream openOutput() throws IOException {
        if (!isLocal())
            throw new IOException("read-only: " + path);
        try {
            File f = getFile();
            // A bare file name has no parent, so no folder is made for it.
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            return new FileOutputStream(f);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FileNotFoundException(path);
        }
    }
}
