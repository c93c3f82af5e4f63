// Stand-in internal: the small query language of "bql:" ords, as the module builds it:
//   select [col, ...] from <module:Type> [where <expr>] [order by <path>]
// over the components below the base component. <expr> combines comparisons
// (<path> =|!=|<|>|<=|>= <number|'text'|true|false>) with and/or/not and parentheses; a path
// is slot names separated by '.', plus "type", "name", "handleOrd", "slotPath" and "parent".
// Without columns the result is a BIList of the components, with columns a BITable.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.Comparator;

import javax.baja.collection.BIList;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BQL evaluator.
 */
final class Bql
{
  private Bql(String text)
  {
    this.text = text;
    tokenize();
  }

  /** Runs a query over the components below base. */
  static BObject query(BComponent base, String text)
  {
    return new Bql(text).run(base);
  }

  private BObject run(BComponent base)
  {
    expect("select");
    final ArrayList<String> columns = new ArrayList<>();
    while (!peekIs("from"))
    {
      columns.add(next());
      if (peekIs(",")) next();
    }
    expect("from");
    Type type = Sys.getType(next());
    Node where = null;
    if (peekIs("where"))
    {
      next();
      where = or();
    }
    String orderBy = null;
    if (peekIs("order"))
    {
      next();
      expect("by");
      orderBy = next();
    }
    final ArrayList<BComponent> found = new ArrayList<>();
    collect(base, type, where, found);
    if (orderBy != null)
    {
      final String path = orderBy;
      found.sort(Comparator.comparing(c -> String.valueOf(value(c, path))));
    }
    final BObject[] rows = found.toArray(new BObject[0]);
    if (columns.isEmpty())
    {
      return new ListResult(rows);
    }
    return new Table(columns, rows);
  }

  private static void collect(BComponent c, Type type, Node where, ArrayList<BComponent> out)
  {
    for (BComponent k : c.getChildren(BComponent.class))
    {
      if (k.getType().is(type) && (where == null || where.test(k))) out.add(k);
      collect(k, type, where, out);
    }
  }

  /** Value of a path on a component (null when missing). */
  static Object value(BObject o, String path)
  {
    for (String name : path.split("\\."))
    {
      if (!(o instanceof BComplex)) return null;
      BComplex c = (BComplex)o;
      switch (name)
      {
        case "type": return c.getType().toString();
        case "name": return c.getName();
        case "handleOrd": return c instanceof BComponent ? ((BComponent)c).getHandleOrd().toString() : null;
        case "slotPath": return c instanceof BComponent ? ((BComponent)c).getSlotPath().toString() : null;
        case "parent": o = c.getParent(); break;
        default: o = c.get(name);
      }
    }
    return o;
  }

////////////////////////////////////////////////////////////////
// Expressions
////////////////////////////////////////////////////////////////

  interface Node
  {
    boolean test(BComponent c);
  }

  private Node or()
  {
    Node left = and();
    while (peekIs("or"))
    {
      next();
      final Node a = left, b = and();
      left = c -> a.test(c) || b.test(c);
    }
    return left;
  }

  private Node and()
  {
    Node left = unary();
    while (peekIs("and"))
    {
      next();
      final Node a = left, b = unary();
      left = c -> a.test(c) && b.test(c);
    }
    return left;
  }

  private Node unary()
  {
    if (peekIs("not"))
    {
      next();
      final Node n = unary();
      return c -> !n.test(c);
    }
    if (peekIs("("))
    {
      next();
      Node n = or();
      expect(")");
      return n;
    }
    final String path = next();
    final String op = next();
    final String literal = next();
    return c -> compare(value(c, path), op, literal);
  }

  private static boolean compare(Object v, String op, String literal)
  {
    int cmp;
    if (literal.startsWith("'"))
    {
      String s = literal.substring(1, literal.length() - 1);
      String actual = v instanceof BEnum ? ((BEnum)v).getTag() : v == null ? null : v.toString();
      if (actual == null) return op.equals("!=");
      cmp = actual.compareTo(s);
    }
    else if (literal.equals("true") || literal.equals("false"))
    {
      if (!(v instanceof BBoolean)) return op.equals("!=");
      cmp = Boolean.compare(((BBoolean)v).getBoolean(), Boolean.parseBoolean(literal));
    }
    else
    {
      Double d = number(v);
      if (d == null) return op.equals("!=");
      cmp = Double.compare(d, Double.parseDouble(literal));
    }
    switch (op)
    {
      case "=": return cmp == 0;
      case "!=": return cmp != 0;
      case "<": return cmp < 0;
      case ">": return cmp > 0;
      case "<=": return cmp <= 0;
      case ">=": return cmp >= 0;
      default: throw new IllegalArgumentException("Unsupported bql operator " + op);
    }
  }

  private static Double number(Object v)
  {
    if (v instanceof BInteger) return (double)((BInteger)v).getInt();
    if (v instanceof BLong) return (double)((BLong)v).getLong();
    if (v instanceof BDouble) return ((BDouble)v).getDouble();
    if (v instanceof BFloat) return (double)((BFloat)v).getFloat();
    if (v instanceof BEnum) return (double)((BEnum)v).getOrdinal();
    return null;
  }

////////////////////////////////////////////////////////////////
// Tokens
////////////////////////////////////////////////////////////////

  private void tokenize()
  {
    int i = 0;
    while (i < text.length())
    {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) { i++; continue; }
      int start = i;
      if (c == '\'')
      {
        i = text.indexOf('\'', i + 1);
        if (i < 0) throw new IllegalArgumentException("Unterminated string in bql: " + text);
        i++;
      }
      else if ("(),".indexOf(c) >= 0) i++;
      else if ("=!<>".indexOf(c) >= 0)
      {
        i++;
        if (i < text.length() && text.charAt(i) == '=') i++;
      }
      else
      {
        while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "(),=!<>'".indexOf(text.charAt(i)) < 0) i++;
      }
      tokens.add(text.substring(start, i));
    }
  }

  private boolean peekIs(String s) { return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(s); }

  private String next()
  {
    if (pos >= tokens.size()) throw new IllegalArgumentException("Unexpected end of bql: " + text);
    return tokens.get(pos++);
  }

  private void expect(String s)
  {
    String t = next();
    if (!t.equalsIgnoreCase(s)) throw new IllegalArgumentException("Expected '" + s + "' but found '" + t + "' in bql: " + text);
  }

  /** Query result without columns. */
  private static final class ListResult extends BObject implements BIList
  {
    ListResult(BObject[] rows) { this.rows = rows; }
    public BObject[] list() { return rows.clone(); }
    public BIList toList() { return this; }
    private final BObject[] rows;
  }

  /** Query result with columns. */
  private static final class Table extends BObject implements BITable, BIList, ColumnList
  {
    Table(ArrayList<String> names, BObject[] rows)
    {
      this.rows = rows;
      for (final String n : names) columns.add(() -> n);
    }

    public ColumnList getColumns() { return this; }
    public Column get(int index) { return columns.get(index); }
    public int size() { return columns.size(); }
    public BIList toList() { return this; }
    public BObject[] list() { return rows.clone(); }

    public TableCursor cursor()
    {
      return new TableCursor()
      {
        public boolean next() { return ++row < rows.length; }
        public String getString(Column col)
        {
          Object v = value(rows[row], col.getName());
          return v == null ? "" : v.toString();
        }
        private int row = -1;
      };
    }

    private final BObject[] rows;
    private final ArrayList<Column> columns = new ArrayList<>();
  }

  private final String text;
  private final ArrayList<String> tokens = new ArrayList<>();
  private int pos;
}
