/*
 * Stand-in for the maker's file analysis constants; nothing of it is read.
 */
package com.tektools.constants.fa;

public interface FaConstants
{
}
