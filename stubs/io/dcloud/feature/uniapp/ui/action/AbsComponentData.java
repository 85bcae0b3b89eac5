// Stand-in for the host runtime that loads these plug-ins: the data a page gives a component.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
