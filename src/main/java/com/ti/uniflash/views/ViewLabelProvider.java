/*
 * Viewer label provider that shows each element's own toString text.
 */
package com.ti.uniflash.views;

import org.eclipse.jface.viewers.LabelProvider;

class ViewLabelProvider extends LabelProvider {

    public String getText(Object obj) {
        return obj.toString();
    }
}
