package com.lannorio.sdk;

/**
 * The SDK's floating menu on the game screen, held in SessionState.menuInterface while shown.
 */
public interface OASISPlatfromMenu {
}
