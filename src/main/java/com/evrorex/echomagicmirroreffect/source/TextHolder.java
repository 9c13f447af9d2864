/*
 * Holds one string fixed at construction and returns it unchanged.
 */
package com.evrorex.echomagicmirroreffect.source;

public class TextHolder {

    private String text;

    public TextHolder(String string){
        text = string;
    }

    public String getText(){
        return text;
    }
}
