/*
 * Pulls an XML document from a URL into ClipartItems. An apps start tag replaces the list, an app
 * start tag begins an item, and image, name and url children fill it, the image through a separate
 * HTTP download of the element's text. An app end tag adds the item unless an equal one is listed,
 * and the apps end tag stops the loop. A failure while reading one child is handled locally, while
 * any other error ends parsing and keeps the items added so far.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.evrorex.echomagicmirroreffect.AppState;

/**
 * Reads an apps/app XML feed into AppState.clipartItems, downloading each image as it is met; this
 * blocks on network access.
 */
public class XmlDataParser {

    /**
     * An END_TAG without a name leaves the previous value in place.
     */
    private String tagName;
    /**
     * Set by an app start tag, which must precede its image, name and url children; cleared once
     * the item is added.
     */
    private ClipartItem currentItem;
    private String appsTag;
    private String appTag;
    private String imageTag;
    private String nameTag;
    private String urlTag;
    /**
     * Set by the closing apps tag so anything after it is ignored.
     */
    private boolean done = false;

    /**
     * Returns null on an I/O error or when BitmapFactory cannot decode the data, so an item may
     * hold a null bitmap.
     */
    private Bitmap downloadBitmap(String adrs) {
        Bitmap b = null;

        try {
            URL url = new URL(adrs);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            b = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }

    private XmlPullParserFactory parserFactory;
    private XmlPullParser parser;
    private URL url;
    private URLConnection connection;
    private InputStreamReader reader;
    private int eventType;

    /**
     * Blocks the calling thread for the whole feed and every image download. Parser state lives in
     * fields, so one instance must not run two parses at once.
     */
    public void parse(String adrs) {

        done = false;
        try {
            appsTag = "apps";
            appTag = "app";
            imageTag = "image";
            nameTag = "name";
            urlTag = "url";

            Log.i("Parsing:", "Connecting to website");
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parser = parserFactory.newPullParser();

            url = new URL(adrs);
            connection = url.openConnection();
            connection.setUseCaches(false);
            // Only the connect step is limited, to 30 seconds.
            connection.setConnectTimeout(30000);

            reader = new InputStreamReader(connection.getInputStream());
            parser.setInput(reader);
            Log.i("Parsing:", "start parsing");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        try {
                            tagName = parser.getName();
                            // Tag names match ignoring case, so App and APP count as app.
                            if (tagName.equalsIgnoreCase(appsTag)) {
                                AppState.clipartItems = new ArrayList<>();
                            } else if (tagName.equalsIgnoreCase(appTag)) {
                                currentItem = new ClipartItem();
                            } else if (tagName.equalsIgnoreCase(imageTag)) {
                                // nextText leaves the parser on this element's end tag, so the
                                // next() below steps past it and the END_TAG case never sees
                                // image, name or url closings.
                                currentItem.setBitmap(downloadBitmap(parser.nextText()));
                            } else if (tagName.equalsIgnoreCase(nameTag)) {
                                currentItem.setTitle(parser.nextText());
                            } else if (tagName.equalsIgnoreCase(urlTag)) {
                                currentItem.setLink(parser.nextText());
                            }
                        } catch (Exception e) {
                            // Recovery repeats the dispatch: a failed image leaves a null bitmap,
                            // and name or url get one more read of their text.
                            if (tagName.equalsIgnoreCase(appsTag)) {
                                AppState.clipartItems = new ArrayList<>();
                            } else {
                                if (tagName.equalsIgnoreCase(appTag)) {
                                    currentItem = new ClipartItem();
                                } else if (tagName.equalsIgnoreCase(imageTag)) {
                                    currentItem.setBitmap(null);
                                } else if (tagName.equalsIgnoreCase(nameTag)) {
                                    currentItem.setTitle(parser.nextText());
                                } else if (tagName.equalsIgnoreCase(urlTag)) {
                                    currentItem.setLink(parser.nextText());
                                }
                                Log.e("Exception data", "" + e.getMessage());
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName() != null)
                            tagName = parser.getName();

                        if (tagName.equalsIgnoreCase(appTag)) {
                            // contains uses ClipartItem equality, so an item equal to one already
                            // listed is dropped.
                            if (!AppState.clipartItems.contains(currentItem))
                                AppState.clipartItems.add(currentItem);
                            currentItem = null;
                            Log.i("Parsing:", "" + AppState.clipartItems.size());
                        } else if (tagName.equalsIgnoreCase(appsTag)) {
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
            Log.i("Parsing:", "end parsing");
            Log.i("List size:", "" + AppState.clipartItems.size());
        } catch (Exception e) {
            Log.i("Parsing:", "exception in parsing");
            Log.e("in XMLDataParse", "" + e.getMessage());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
