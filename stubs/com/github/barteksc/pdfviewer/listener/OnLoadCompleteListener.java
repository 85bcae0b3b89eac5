// Stand-in for a PDF renderer's listener (the served renderer needs native libraries that cannot load here).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int pageCount);
}
