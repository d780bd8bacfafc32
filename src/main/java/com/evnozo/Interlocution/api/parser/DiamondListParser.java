package com.evnozo.Interlocution.api.parser;

/** Reads the diamond products reply (and the gift order reply) as an ApiResponse: its JSON by key. */
public class DiamondListParser extends ResponseParser {
}
