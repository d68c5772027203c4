/*
 * Forms the base node of a parsed JSONPath expression tree; subclasses supply eval. test
 * dispatches recursively on the node id. A selector succeeds if any child succeeds, a term only if
 * every child does, a neg optionally inverts its single child, a part passes its child's result
 * through, and a predicate applies the test held in value to the object.
 */
package us.monoid.web.jp.javacc;

import us.monoid.json.JSONException;
import us.monoid.json.JSONObject;

public abstract class AbstractJSONExpr extends SimpleNode implements JSONPathCompilerTreeConstants {

  public AbstractJSONExpr(int i) {
    super(i);
  }

  abstract Object eval(Object json) throws JSONException;

  public int getChildrenCount() {
    return children == null ? 0 : children.length;
  }

  public AbstractJSONExpr at(int index) {
    // An index out of range, or a node with no children, gives null instead of throwing.
    return (AbstractJSONExpr) (children == null || (index < 0) || (index >= children.length) ? null : children[index]);
  }

  public String getName() {
    // The node id indexes the parser's table of node names.
    return jjtNodeName[id];
  }
  
  // dispatch on the node id; other node kinds never match
  boolean test(Object o) throws JSONException {
    switch (id) {
      case JJTSELECTOR:
        return selector(o);
      case JJTTERM:
        return term(o);
      case JJTNEG:
        return neg(o);
      case JJTPART:
        return part(o);
      case JJTPREDICATE:
        return predicate(o);
    }
    return false;
  }

  boolean part(Object o) throws JSONException {
    return at(0).test(o);
  }

  boolean neg(Object o) throws JSONException {
    boolean result = at(0).test(o);
    // A non-null value inverts the child's result; with a null value the result is returned
    // unchanged.
    if (value != null) {
      return !result;
    }
    return result;
  }

  boolean term(Object o) throws JSONException {
    boolean result = false;
    // A null object or a node with no children gives false. The loop stops at the first false:
    // children true, false, true return false after two tests.
    for (int i = 0; o != null && i < getChildrenCount(); i++) {
      result = at(i).test(o);
      if (!result) {
        break;
      }
    }
    return result;
  }

  boolean selector(Object o) throws JSONException {
    boolean result = false;
    // The loop stops at the first child that returns true; with no children, or a null object, the
    // result is false.
    for (int i = 0; o != null && i < getChildrenCount(); i++) {
      result = at(i).test(o);
      if (result) {
        break;
      }
    }
    return result;
  }

  boolean predicate(Object o) throws JSONException {
    // value must hold a Predicates.Test and o must be a JSONObject; otherwise a ClassCastException
    // is thrown.
    Predicates.Test t = Predicates.Test.class.cast(value);
    return t.test((JSONObject) o);
  }

  public String toString() {
    return super.toString() + " " + (value == null ? "" : value);
  }
}
