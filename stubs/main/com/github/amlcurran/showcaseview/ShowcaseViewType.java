// Stand-in for ShowcaseView's highlight shapes: the ring drawn around a tutorial target.
package com.github.amlcurran.showcaseview;

public enum ShowcaseViewType {
    CIRCLE,
    OVAL
}
