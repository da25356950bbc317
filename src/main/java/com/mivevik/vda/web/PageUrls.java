package com.mivevik.vda.web;

/**
 * Scripts the browser runs in its pages.
 */
public class PageUrls {

    /**
     * A javascript: URL that hands every video and audio source of the page, with the page's
     * title, to the VDAJSInterface methods: the element's own src to on*SrcItercept, the src of
     * each of its source children to on*SourcesItercept.
     */
    public static String getDefaultUrl() {
        return "javascript:(function(){var t=document.title;"
                + "function f(tag,own,nested){var m=document.getElementsByTagName(tag);"
                + "for(var i=0;i<m.length;i++){if(m[i].src){VDAJSInterface[own](m[i].src,t);}"
                + "var s=m[i].getElementsByTagName('source');"
                + "for(var j=0;j<s.length;j++){if(s[j].src){VDAJSInterface[nested](s[j].src,t);}}}}"
                + "f('video','onVideoSrcItercept','onVideoSourcesItercept');"
                + "f('audio','onAudioSrcItercept','onAudioSourcesItercept');})()";
    }
}
