/*
 * Declares one top-level string constant shared across the package.
 */
package com.dradenor.pagepilot

const val TAG_PDFTOOL = "PDFTOOL"
