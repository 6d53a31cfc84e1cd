// Stand-in for the maker's promotion SDK: one promoted app. The stand-in never lists any.
package net.coocent.android.xmlparser;

public class GiftEntity {
}
