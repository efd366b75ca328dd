package com.lanmedex.fajr.model;

/**
 * A voting question: its ID, its text as the Title and its date.
 */
public class Qu extends ALBTEMV {
}
