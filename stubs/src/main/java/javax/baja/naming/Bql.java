// Stand-in internal: the small query language of "bql:" ords, in the forms the module builds:
//   select [col, ...] from <module:Type> [where <path> = <literal> [and <path> = <literal>]...] [order by <path>]
// over the components below the base component. A literal ('text' or a number) matches when it
// equals the text of the path's value; a path is slot names separated by '.', plus "type",
// "name", "handleOrd" and "parent". The result lists the components (BIList) and, with columns,
// is also a BITable.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BIList;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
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
    Matcher m = TOKEN.matcher(text);
    while (m.find()) tokens.add(m.group());
  }

  /** Runs a query over the components below base. */
  static BObject query(BComponent base, String text)
  {
    return new Bql(text).run(base);
  }

  private BObject run(BComponent base)
  {
    expect("select");
    ArrayList<String> columns = new ArrayList<>();
    while (!peekIs("from"))
    {
      String t = next();
      if (!t.equals(",")) columns.add(t);
    }
    expect("from");
    Type type = Sys.getType(next());
    ArrayList<String[]> where = new ArrayList<>();
    if (peekIs("where"))
    {
      do
      {
        next();
        String path = next();
        expect("=");
        String literal = next();
        if (literal.startsWith("'")) literal = literal.substring(1, literal.length() - 1);
        where.add(new String[] { path, literal });
      }
      while (peekIs("and"));
    }
    String orderBy = null;
    if (peekIs("order"))
    {
      next();
      expect("by");
      orderBy = next();
    }
    if (pos < tokens.size()) throw new IllegalArgumentException("Unsupported bql: " + text);
    ArrayList<BComponent> found = new ArrayList<>();
    collect(base, type, where, found);
    if (orderBy != null)
    {
      String path = orderBy;
      found.sort(Comparator.comparing(c -> String.valueOf(value(c, path))));
    }
    return new Result(columns, found.toArray(new BObject[0]));
  }

  private static void collect(BComponent c, Type type, ArrayList<String[]> where, ArrayList<BComponent> out)
  {
    for (BComponent k : c.getChildren(BComponent.class))
    {
      boolean match = k.getType().is(type);
      for (String[] w : where)
      {
        Object v = value(k, w[0]);
        match &= v != null && v.toString().equals(w[1]);
      }
      if (match) out.add(k);
      collect(k, type, where, out);
    }
  }

  /** Value of a path on a component (null when missing). */
  private static Object value(BObject o, String path)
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
        case "parent": o = c.getParent(); break;
        default: o = c.get(name);
      }
    }
    return o;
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

  /** Query result: the rows as a list and, by the selected columns, as a table. */
  private static final class Result extends BObject implements BIList, BITable, ColumnList
  {
    Result(ArrayList<String> names, BObject[] rows)
    {
      this.rows = rows;
      for (String n : names) columns.add(() -> n);
    }

    public BIList toList() { return this; }
    public BObject[] list() { return rows.clone(); }
    public ColumnList getColumns() { return this; }
    public Column get(int index) { return columns.get(index); }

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

  /** A quoted text, '=' or ',', or a word. */
  private static final Pattern TOKEN = Pattern.compile("'[^']*'|[=,]|[^\\s=,']+");

  private final String text;
  private final ArrayList<String> tokens = new ArrayList<>();
  private int pos;
}
