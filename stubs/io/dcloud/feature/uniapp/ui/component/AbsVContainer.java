// Stand-in for the host runtime that loads these plug-ins: the container of a component.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
