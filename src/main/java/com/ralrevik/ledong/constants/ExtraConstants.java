/*
 * String keys for values passed between screens, each prefixed with "extra:".
 */
package com.ralrevik.ledong.constants;

public class ExtraConstants {

	public static final String URL = "extra:url";

	public static final String FROM_GUIDE = "extra:from_guide";

    public static final String SITE_ITEM = "extra:site_item";

    public static final String SITE_LIST = "extra:site_list";

    public static final String TITLE_ITEM = "extra:title_item";

    /**
     * The key text is "extra:type", not "extra:url_type". Code that reads it by a literal string
     * must use that exact value.
     */
    public static final String URL_TYPE = "extra:type";

}
