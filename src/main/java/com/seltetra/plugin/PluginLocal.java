/*
 * Loads one video getter plugin from a directory. The constructor first reads manifest.xml in that
 * directory into the public descriptive fields and the private dex and class paths, then loads the
 * named class from the dex file and builds an IVideoGetter from it. The order matters because
 * loadClass reads mDexPath, mClassPath and mRootUrl, which parseManifest sets. A failure in either
 * step leaves the constructor by exception, so no half-built instance reaches a caller.
 */
package com.seltetra.plugin;

import android.content.Context;

import com.quavavo.vg.interfaces.IVideoGetter;

import dalvik.system.DexClassLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * plugin entry
 */
public class PluginLocal {

    /**
     * Name of the plugin method that resolves a video URL; nothing in this class reads it.
     */
    public static final String fGetVideoUrlMethod = "getVideoUrl";
    public String mRootUrl;// plugin url root
    public String mIconPath;// icon, smaller one
    public String mIconXPath;// bigger icon
    public String mName;// plugin name
    public String mBackgroundColor;// icon background color
    public String mDescription; // websites description info
    public String mCategory; // plugin category
    private Context mContext;
    private IVideoGetter mVideoGetter;
    private DexClassLoader mClassLoader; // class loader of plugin
    private String mPluginPath; // plugin root path
    private String mDexPath; // dex file path of plugin
    private String mClassPath; // 核心getVideoUrl所在的类, plugin core logic class path

    public PluginLocal(Context context, String pluginPath) throws IOException,
            ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException, ParserConfigurationException, SAXException {
        this.mPluginPath = pluginPath;
        mContext = context;
        parseManifest();
        loadClass();
    }


    /**
     * manifest.xml configration file formed:
     * <root> root entry
     * <name> plugin name
     * <root_url> website root url
     * <icon> plugin icon
     * <icon_x> plugin bigger icon
     * <plugin_path> plugin dex path
     * <class_path> class path used to get video url
     *
     * @throws ParserConfigurationException
     */
    private void parseManifest() throws IOException,
            ParserConfigurationException, SAXException {
        String manifestPath = String.format("%s/manifest.xml", mPluginPath);
        InputStream inputStream = new FileInputStream(manifestPath);
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(inputStream);
        } finally {
            // The stream is closed whether or not parsing throws, and a parse error still
            // propagates out of the constructor.
            inputStream.close();
        }
        NodeList nodeList = document.getElementsByTagName("root");
        // A manifest with no root element is rejected with an unchecked exception, which callers
        // receive as a failed construction.
        if (nodeList.getLength() == 0) {
            throw new ArrayIndexOutOfBoundsException("xml no root");
        }

        Node root = nodeList.item(0);
        NodeList rootChildren = root.getChildNodes();
        int count = rootChildren.getLength();
        // Only element children of the first root are read. Tag names compare case-insensitively,
        // unknown tags are skipped, and a repeated tag overwrites the earlier value. An element
        // without text has no first child, so reading its value throws NullPointerException.
        for (int i = 0; i < count; i++) {
            Node node = rootChildren.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if ("name".equalsIgnoreCase(node.getNodeName())) {
                    mName = node.getFirstChild().getNodeValue();
                } else if ("icon".equalsIgnoreCase(node.getNodeName())) {
                    mIconPath = node.getFirstChild().getNodeValue();
                } else if ("icon_x".equalsIgnoreCase(node.getNodeName())) {
                    mIconXPath = node.getFirstChild().getNodeValue();
                } else if ("root_url".equalsIgnoreCase(node.getNodeName())) {
                    mRootUrl = node.getFirstChild().getNodeValue();
                } else if ("class_path".equalsIgnoreCase(node.getNodeName())) {
                    mClassPath = node.getFirstChild().getNodeValue();
                } else if ("plugin_path".equalsIgnoreCase(node.getNodeName())) {
                    mDexPath = node.getFirstChild().getNodeValue();
                } else if ("category".equalsIgnoreCase(node.getNodeName())) {
                    mCategory = node.getFirstChild().getNodeValue();
                } else if ("description".equalsIgnoreCase(node.getNodeName())) {
                    mDescription = node.getFirstChild().getNodeValue();
                } else if ("background_color".equalsIgnoreCase(node.getNodeName())) {
                    mBackgroundColor = node.getFirstChild().getNodeValue();
                }
            }
        }

        // The dex and icon entries are relative to the plugin root and are resolved here; for
        // example, plugin_path core.dex under /p/foo becomes /p/foo/core.dex. A missing tag leaves
        // the text null in the path, because format prints a null argument as null.
        mDexPath = String.format("%s/%s", mPluginPath, mDexPath);
        mIconPath = String.format("%s/%s", mPluginPath, mIconPath);
        mIconXPath = String.format("%s/%s", mPluginPath, mIconXPath);
    }

    // dex file classloader
    private void loadClass() throws ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        // Optimized dex output goes to the app-private dex directory, and no native library path
        // is given. The app's own class loader is the parent, so the plugin resolves the same
        // IVideoGetter interface that the app casts to.
        mClassLoader = new DexClassLoader(mDexPath,
                mContext.getDir("dex", 0).getAbsolutePath(), null,
                mContext.getClassLoader());
        Class videoGetterClass = mClassLoader.loadClass(mClassPath);
        // The plugin class must expose a public constructor that takes one String; it receives the
        // manifest's root_url.
        Constructor constructor = videoGetterClass
                .getConstructor(new Class[]{String.class});
        // The cast throws ClassCastException if the loaded class does not implement the
        // IVideoGetter seen by the app's loader.
        mVideoGetter = (IVideoGetter) constructor
                .newInstance(new Object[]{mRootUrl});
    }

    public IVideoGetter getVideoGetter() {
        return mVideoGetter;
    }
}
