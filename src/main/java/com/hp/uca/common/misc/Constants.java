/*
 * Fixed strings for display, list and dump formatting, each read through val(). The GROUP entries
 * come in four styles, '=', '-', '~' and '*'. Each style has a name prefix, a short separator and
 * a long separator, and all of them begin with a newline.
 */
package com.hp.uca.common.misc;

public enum Constants
{
		
   NOT_AVAILABLE("Not Available"),
   ATTRIBUTE_NOT_AVAILABLE("Attribute not available"),
   LIST_BEGIN("[ "),
   LIST_END(" ]"),
   LIST_SEPARATOR(", "),
   XML_FILE_PREPEND("/XML_Dump_"),
   XML_FILE_EXTENSION(".xml"),
   /**
    * A SimpleDateFormat pattern with the full month name, a twelve-hour hour field and the AM/PM
    * marker, joined by underscores.
    */
   XML_FILE_DATE_FORMAT("yyyy_MMMMM_dd_hh_mm_aaa_"),
   GROUP_NAME_PREPEND("\n======= "),
   GROUP_SEPARATOR("\n============================================="),
   GROUP_SEPARATOR_LONG("\n======================================================================================"),

   GROUP_ALT1_NAME_PREPEND("\n------- "),
   GROUP_ALT1_SEPARATOR("\n---------------------------------------------"),
   GROUP_ALT1_SEPARATOR_LONG("\n--------------------------------------------------------------------------------------"),

   GROUP_ALT2_NAME_PREPEND("\n~~~~~~~ "),
   GROUP_ALT2_SEPARATOR("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"),
   GROUP_ALT2_SEPARATOR_LONG("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"),

   GROUP_ALT3_NAME_PREPEND("\n******* "),
   GROUP_ALT3_SEPARATOR("\n*********************************************"),
   GROUP_ALT3_SEPARATOR_LONG("\n**************************************************************************************"),

   TEST_START(" -- [START] -- "),
   TEST_END(" -- [END] -- "),
   CLASS_SEPARATOR("/"),
   HTTP_URL("http://");


    private String val;

    public String val() { return val; }


    Constants (String val)
    {
    	this.val = val;
    }

}
