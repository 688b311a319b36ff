package com.velronia.sradef.handler;

import com.velronia.commons.util.Tokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Title: CssDeclarationParser
 * </p>
 * <p/>
 * <p/>
 * Description: Package-level helper. Parses a raw "prop:value;prop:value;..." declaration string
 * into a list of {@link CssDeclaration} entries. This parser does not handle quotes or
 * comments.
 * </p>
 */
final class CssDeclarationParser {

  List declarations;

  CssDeclarationParser(String s) {
    declarations = new ArrayList(10);
    parseDeclarations(s);
  }

  private void parseDeclarations(String s) {
    Tokenizer declTokens, pairTokens;
    declTokens = new Tokenizer(s, ";");
    for (int i = 0; i < declTokens.countTokens(); i++) {
      pairTokens = new Tokenizer(declTokens.getToken(i), ":");
      if (pairTokens.countTokens() == 2)
        declarations.add(new CssDeclaration(pairTokens.getToken(0), pairTokens.getToken(1)));
    }
  }

}
