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

  private EditorCSS css;
  List declarations;

  CssDeclarationParser(EditorCSS css, String s) {
    this.css = css;
    declarations = new ArrayList(10);
    parseDeclarations(s);
  }

  private void parseDeclarations(String s) {
    Tokenizer bp, bp2;
    bp = new Tokenizer(s, ";");
    for (int i = 0; i < bp.countTokens(); i++) {
      bp2 = new Tokenizer(bp.getToken(i), ":");
      if (bp2.countTokens() == 2)
        declarations.add(new CssDeclaration(css, bp2.getToken(0), bp2.getToken(1)));
    }
  }

}
