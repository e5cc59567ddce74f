// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: only the members this app calls; no push server.
package com.igexin.sdk.message;

/** A command result; carries nothing in the stand-in. */
public class GTCmdMessage
{
}
