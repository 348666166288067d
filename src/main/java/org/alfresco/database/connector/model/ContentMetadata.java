package org.alfresco.database.connector.model;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;

/**
 * Size, encoding and mimetype of a content item.
 */
public class ContentMetadata implements Serializable
{
    private Long id;
    private Long contentSize;
    private String encodingStr;
    private String mimetypeStr;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * The size is stored as a boxed Long, so calling this before setContentSize throws a
     * NullPointerException on unboxing.
     */
    public long getContentSize()
    {
        return contentSize;
    }

    public void setContentSize(long contentSize)
    {
        this.contentSize = contentSize;
    }

    public String getEncodingStr() {
        return encodingStr;
    }

    /**
     * Returns the canonical Java charset name when the name is supported. An unknown or illegal
     * name comes back upper-cased. A null name returns null.
     */
    public String getEncoding() {
        String name = getEncodingStr();
        if (name == null) {
            return null;
        }
        try
        {
            //normalise name into the expected Java format
            return Charset.forName(name).name();
        }
        catch (UnsupportedCharsetException | IllegalCharsetNameException e)
        {
            //fall back to the upper-cased encoding string
            return name.toUpperCase(Locale.ROOT);
        }
    }

    public void setEncodingStr(String encodingStr)
    {
        this.encodingStr = encodingStr;
    }

    public String getMimetypeStr()
    {
        return mimetypeStr;
    }

    public void setMimetypeStr(String mimetypeStr)
    {
        this.mimetypeStr = mimetypeStr;
    }
}
