package com.cyleno.mediation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parses mediation instructions (v4). The first line is the magic "#mediation-instructions v4",
 * then one statement a line (blank lines skipped): {@code name = value} or a bare {@code value}.
 * A value is a "double-quoted string" (no escapes), a name assigned on an earlier line, or
 * {@code fully.qualified.ClassName(value, ...)}, which makes that {@link AdProvider} with its
 * no-argument constructor and calls init with the argument values.
 */
public class MediationInstructionsParser {
    private static final String TAG = MediationInstructionsParser.class.getSimpleName();
    private static final String MAGIC = "#mediation-instructions v4";

    /** Matches a whole text whose first line is the magic. */
    public static final Pattern VERIFIER = Pattern.compile(Pattern.quote(MAGIC) + "(\\r?\\n.*)?", Pattern.DOTALL);

    private final Map<String, Object> memory = new HashMap<>();
    /** The line being parsed, its number (1 = magic) and the read position in it. */
    private String line;
    private int lineNumber;
    private int position;

    /** @return the value of the last statement. */
    public Object parseInstructions(String instructions) throws MediationInstructionsSyntaxException, AdInitException {
        if (!VERIFIER.matcher(instructions).matches()) {
            throw new MediationInstructionsSyntaxException("Missing magic line \"" + MAGIC + "\"", true);
        }
        String[] lines = instructions.split("\\r?\\n");
        Object result = null;
        for (lineNumber = 2; lineNumber <= lines.length; lineNumber++) {
            line = lines[lineNumber - 1];
            position = 0;
            skipWhitespace();
            if (position < line.length()) {
                result = parseStatement();
            }
        }
        if (result == null) {
            throw new MediationInstructionsSyntaxException("No statements", false);
        }
        return result;
    }

    /** Names assigned by the instructions, with their values. */
    public Map<String, Object> getMemory() {
        return memory;
    }

    private Object parseStatement() throws MediationInstructionsSyntaxException, AdInitException {
        int start = position;
        String name = readIdentifier();
        Object value;
        if (name != null && consume('=')) {
            value = parseValue();
            memory.put(name, value);
        } else {
            position = start;
            value = parseValue();
        }
        if (position < line.length()) {
            throw error("unexpected text at column " + (position + 1));
        }
        return value;
    }

    private Object parseValue() throws MediationInstructionsSyntaxException, AdInitException {
        Object value;
        if (position < line.length() && line.charAt(position) == '"') {
            int end = line.indexOf('"', position + 1);
            if (end < 0) {
                throw error("unterminated string");
            }
            value = line.substring(position + 1, end);
            position = end + 1;
        } else {
            String name = readIdentifier();
            if (name == null) {
                throw error("value expected at column " + (position + 1));
            }
            if (consume('(')) {
                value = createProvider(name, parseArguments());
            } else if (memory.containsKey(name)) {
                value = memory.get(name);
            } else {
                throw error("unknown name " + name);
            }
        }
        skipWhitespace();
        return value;
    }

    /** Reads the values after "(" up to and including ")". */
    private List<Object> parseArguments() throws MediationInstructionsSyntaxException, AdInitException {
        List<Object> arguments = new ArrayList<>();
        if (consume(')')) {
            return arguments;
        }
        do {
            arguments.add(parseValue());
        } while (consume(','));
        if (!consume(')')) {
            throw error("\",\" or \")\" expected at column " + (position + 1));
        }
        return arguments;
    }

    private AdProvider createProvider(String className, List<Object> arguments)
            throws MediationInstructionsSyntaxException, AdInitException {
        AdProvider provider;
        try {
            Class<?> providerClass = Class.forName(className);
            if (!AdProvider.class.isAssignableFrom(providerClass)) {
                throw error(className + " is not an AdProvider");
            }
            provider = (AdProvider) providerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw error("cannot create " + className + ": " + e);
        }
        provider.init(arguments.toArray());
        return provider;
    }

    /** @return the identifier at the position (then skips whitespace), or null if there is none. */
    private String readIdentifier() {
        int start = position;
        if (position < line.length() && isIdentifierStart(line.charAt(position))) {
            position++;
            while (position < line.length() && isIdentifierPart(line.charAt(position))) {
                position++;
            }
        }
        if (position == start) {
            return null;
        }
        String identifier = line.substring(start, position);
        skipWhitespace();
        return identifier;
    }

    private static boolean isIdentifierStart(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_';
    }

    private static boolean isIdentifierPart(char c) {
        return isIdentifierStart(c) || (c >= '0' && c <= '9') || c == '.';
    }

    /** Skips the given character (and whitespace after it) if it is next. */
    private boolean consume(char expected) {
        if (position < line.length() && line.charAt(position) == expected) {
            position++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void skipWhitespace() {
        while (position < line.length() && Character.isWhitespace(line.charAt(position))) {
            position++;
        }
    }

    private MediationInstructionsSyntaxException error(String message) {
        return new MediationInstructionsSyntaxException("Line " + lineNumber + ": " + message + ": " + line, false);
    }
}
