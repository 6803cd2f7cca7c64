/*
 * Stand-in for the platform expression engine (com.velvora.amarscript.Expression). Evaluates the expressions the
 * code keeps in settings rows and ledger templates: numbers, 'text', + - * / % ^, comparisons (= == != <> > < >= <=),
 * AND/OR/NOT (&& || !), parentheses, the functions abs max min round floor ceil int sqrt pow iif length, and
 * "!Group.Method(args)" calls, which AmarInterpreter runs on the given transaction. A bare word stands for itself.
 */
package com.velvora.amarscript;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.sql.Transaction;
import com.velvora.script.AmarInterpreter;

public class Expression {
	private final String text;
	private final Transaction Sqlca;
	private final AmarInterpreter interpreter;
	private int pos;

	public Expression(String text, Transaction Sqlca, AmarInterpreter interpreter) {
		this.text = text == null ? "" : text;
		this.Sqlca = Sqlca;
		this.interpreter = interpreter;
	}

	public static Any getExpressionValue(String script, Transaction Sqlca) throws Exception {
		return new Expression(script, Sqlca, new AmarInterpreter()).evaluate();
	}

	/** Replaces each constant name (first column) by its value (second column). */
	public static String pretreatConstant(String script, String[][] constants) {
		if (script == null || constants == null) return script;
		for (String[] c : constants)
			if (c != null && c.length > 1 && c[0] != null) script = script.replace(c[0], c[1] == null ? "" : c[1]);
		return script;
	}

	public Any evaluate() throws Exception {
		pos = 0;
		Object v = or();
		skip();
		if (pos < text.length()) throw new ExpressionException("unexpected '" + text.substring(pos) + "' in expression: " + text);
		return new Any(v);
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}

	private boolean eat(String op) {
		skip();
		if (text.regionMatches(pos, op, 0, op.length())) {
			pos += op.length();
			return true;
		}
		return false;
	}

	private boolean eatWord(String word) {
		skip();
		int end = pos + word.length();
		if (text.regionMatches(true, pos, word, 0, word.length()) && (end >= text.length() || !isWordChar(text.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '#' || c == '@' || c == '$';
	}

	private Object or() throws Exception {
		Object v = and();
		while (eat("||") || eatWord("or")) {
			Object r = and();
			v = truth(v) || truth(r);
		}
		return v;
	}

	private Object and() throws Exception {
		Object v = not();
		while (eat("&&") || eatWord("and")) {
			Object r = not();
			v = truth(v) && truth(r);
		}
		return v;
	}

	private Object not() throws Exception {
		skip();
		if (eatWord("not")) return !truth(not());
		if (pos < text.length() && text.charAt(pos) == '!' && !isCallAt(pos) && !text.startsWith("!=", pos)) {
			pos++;
			return !truth(not());
		}
		return comparison();
	}

	private Object comparison() throws Exception {
		Object l = additive();
		String[] ops = { "==", "!=", "<>", ">=", "<=", "=", ">", "<" };
		for (String op : ops) {
			if (eat(op)) {
				Object r = additive();
				int c = compare(l, r);
				switch (op) {
				case "==": case "=": return c == 0;
				case "!=": case "<>": return c != 0;
				case ">=": return c >= 0;
				case "<=": return c <= 0;
				case ">": return c > 0;
				default: return c < 0;
				}
			}
		}
		return l;
	}

	private Object additive() throws Exception {
		Object v = multiplicative();
		while (true) {
			if (eat("+")) {
				Object r = multiplicative();
				v = (isNumber(v) && isNumber(r)) ? (Object) (num(v) + num(r)) : str(v) + str(r);
			} else if (eat("-")) {
				v = num(v) - num(multiplicative());
			} else return v;
		}
	}

	private Object multiplicative() throws Exception {
		Object v = unary();
		while (true) {
			if (eat("*")) v = num(v) * num(unary());
			else if (eat("/")) v = num(v) / num(unary());
			else if (eat("%")) v = num(v) % num(unary());
			else return v;
		}
	}

	private Object unary() throws Exception {
		if (eat("-")) return -num(unary());
		if (eat("+")) return num(unary());
		Object v = primary();
		if (eat("^")) return Math.pow(num(v), num(unary()));
		return v;
	}

	private boolean isCallAt(int p) {
		if (p >= text.length() || text.charAt(p) != '!') return false;
		int dot = text.indexOf('.', p), paren = text.indexOf('(', p);
		return dot > p + 1 && paren > dot && text.substring(p + 1, paren).trim().matches("[^\\s()+,]+\\.[^\\s()+,]+");
	}

	private Object primary() throws Exception {
		skip();
		if (pos >= text.length()) throw new ExpressionException("expression ends too early: " + text);
		char c = text.charAt(pos);
		if (c == '(') {
			pos++;
			Object v = or();
			if (!eat(")")) throw new ExpressionException("missing ')' in expression: " + text);
			return v;
		}
		if (c == '\'' || c == '"') {
			int end = text.indexOf(c, pos + 1);
			if (end < 0) throw new ExpressionException("unclosed text in expression: " + text);
			String s = text.substring(pos + 1, end);
			pos = end + 1;
			return s;
		}
		if (isCallAt(pos)) {
			int paren = text.indexOf('(', pos);
			String name = text.substring(pos + 1, paren).trim();
			int close = matching(paren);
			List<String> args = splitArgs(text.substring(paren + 1, close));
			pos = close + 1;
			int dot = name.indexOf('.');
			return interpreter.call(Sqlca, name.substring(0, dot), name.substring(dot + 1), args);
		}
		if (Character.isDigit(c) || c == '.') {
			int start = pos;
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
			if (pos < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e') && pos + 1 < text.length()
					&& (Character.isDigit(text.charAt(pos + 1)) || text.charAt(pos + 1) == '-' || text.charAt(pos + 1) == '+')) {
				pos += 2;
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
			}
			if (pos < text.length() && isWordChar(text.charAt(pos))) { // a code such as 010 or 2020/01 stays text
				while (pos < text.length() && isWordChar(text.charAt(pos))) pos++;
				return text.substring(start, pos);
			}
			return Double.valueOf(text.substring(start, pos));
		}
		if (isWordChar(c)) {
			int start = pos;
			while (pos < text.length() && isWordChar(text.charAt(pos))) pos++;
			String word = text.substring(start, pos);
			if (word.equalsIgnoreCase("true")) return Boolean.TRUE;
			if (word.equalsIgnoreCase("false")) return Boolean.FALSE;
			skip();
			if (pos < text.length() && text.charAt(pos) == '(') {
				int close = matching(pos);
				List<Object> values = new ArrayList<Object>();
				for (String a : splitArgs(text.substring(pos + 1, close)))
					values.add(new Expression(a, Sqlca, interpreter).evaluate().getValue());
				pos = close + 1;
				return function(word, values);
			}
			return word;
		}
		throw new ExpressionException("unexpected '" + c + "' in expression: " + text);
	}

	private Object function(String name, List<Object> a) throws ExpressionException {
		switch (name.toLowerCase()) {
		case "abs": return Math.abs(num(a.get(0)));
		case "max": { double m = num(a.get(0)); for (Object o : a) m = Math.max(m, num(o)); return m; }
		case "min": { double m = num(a.get(0)); for (Object o : a) m = Math.min(m, num(o)); return m; }
		case "round": {
			double scale = Math.pow(10, a.size() > 1 ? num(a.get(1)) : 0);
			return new java.math.BigDecimal(num(a.get(0))).multiply(java.math.BigDecimal.valueOf(scale))
					.setScale(0, java.math.RoundingMode.HALF_UP).doubleValue() / scale;
		}
		case "floor": return Math.floor(num(a.get(0)));
		case "ceil": return Math.ceil(num(a.get(0)));
		case "int": return (double) (long) num(a.get(0));
		case "sqrt": return Math.sqrt(num(a.get(0)));
		case "pow": return Math.pow(num(a.get(0)), num(a.get(1)));
		case "iif": return truth(a.get(0)) ? a.get(1) : a.get(2);
		case "length": return (double) str(a.get(0)).length();
		default: throw new ExpressionException("unknown function " + name + " in expression: " + text);
		}
	}

	private int matching(int open) throws ExpressionException {
		int depth = 0;
		char quote = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) quote = 0;
			} else if (c == '\'' || c == '"') quote = c;
			else if (c == '(') depth++;
			else if (c == ')' && --depth == 0) return i;
		}
		throw new ExpressionException("missing ')' in expression: " + text);
	}

	/** Splits an argument list at the commas outside parentheses and quotes; each argument is trimmed. */
	public static List<String> splitArgs(String s) {
		List<String> args = new ArrayList<String>();
		if (s.trim().length() == 0) return args;
		int depth = 0, start = 0;
		char quote = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote) quote = 0;
			} else if (c == '\'' || c == '"') quote = c;
			else if (c == '(') depth++;
			else if (c == ')') depth--;
			else if (c == ',' && depth == 0) {
				args.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		args.add(s.substring(start).trim());
		return args;
	}

	private static boolean isNumber(Object v) {
		if (v instanceof Number) return true;
		if (v instanceof String) {
			try {
				Double.parseDouble((String) v);
				return ((String) v).trim().length() > 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	private static double num(Object v) throws ExpressionException {
		if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? 1 : 0;
		if (v == null || str(v).trim().length() == 0) return 0;
		if (!isNumber(v)) throw new ExpressionException("not a number: " + v);
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(((String) v).trim());
	}

	private static String str(Object v) {
		return v == null ? "" : new Any(v).toStringValue();
	}

	private static boolean truth(Object v) {
		return new Any(v).booleanValue();
	}

	private static int compare(Object l, Object r) throws ExpressionException {
		if (isNumber(l) && isNumber(r)) return Double.compare(num(l), num(r));
		if (l instanceof Boolean || r instanceof Boolean) return truth(l) == truth(r) ? 0 : 1;
		return str(l).compareTo(str(r));
	}
}
