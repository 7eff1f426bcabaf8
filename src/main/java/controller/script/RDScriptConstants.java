/*
 * Lists the token kinds of the script language as int constants, alongside printable text for each
 * kind.
 */
package controller.script;

public interface RDScriptConstants {
  /**
   * Kind numbers index tokenImage: WAIT is 17, and tokenImage[17] is the quoted word wait. Kinds 1
   * to 5 (space, tab, newline, carriage return and form feed) have images but no named constant.
   */
  int EOF = 0;
  int SINGLE_LINE_COMMENT = 6;
  int FORMAL_COMMENT = 7;
  int MULTI_LINE_COMMENT = 8;
  int IF = 9;
  int ON = 10;
  int OFF = 11;
  int EXIT = 12;
  int COIL = 13;
  int SEND = 14;
  int IMAGE = 15;
  int TEXT = 16;
  int WAIT = 17;
  int START = 18;
  int STOP = 19;
  int TIMER = 20;
  int ROTATE = 21;
  int LEFT = 22;
  int RIGHT = 23;
  int FOR = 24;
  int UNTIL = 25;
  int MSEC = 26;
  int SEC = 27;
  int ENGINE = 28;
  int LOOP = 29;
  int DURATION = 30;
  int RANGE = 31;
  int TIMES = 32;
  int NUMBER = 33;
  int STRING = 34;
  int LPAREN = 35;
  int RPAREN = 36;
  int LBRACE = 37;
  int RBRACE = 38;
  int LBRACKET = 39;
  int RBRACKET = 40;
  int SEMICOLON = 41;
  int COMMA = 42;
  int DOT = 43;
  int COLON = 44;
  int HYPHEN = 45;
  int EQUALS = 46;

  /**
   * Names the single lexical state. It shares the value 0 with EOF, but the two are separate kinds
   * of number.
   */
  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "<SINGLE_LINE_COMMENT>",
    "<FORMAL_COMMENT>",
    "<MULTI_LINE_COMMENT>",
    "\"if\"",
    "\"on\"",
    "\"off\"",
    "\"exit\"",
    "\"coil\"",
    "\"send\"",
    "\"image\"",
    "\"text\"",
    "\"wait\"",
    "\"start\"",
    "\"stop\"",
    "\"timer\"",
    "\"rotate\"",
    "\"left\"",
    "\"right\"",
    "\"for\"",
    "\"until\"",
    "\"msec\"",
    "\"sec\"",
    "\"engine\"",
    "\"loop\"",
    "\"duration\"",
    "\"range\"",
    "\"times\"",
    "<NUMBER>",
    "<STRING>",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "\";\"",
    "\",\"",
    "\".\"",
    "\":\"",
    "\"-\"",
    "\"=\"",
  };

}
