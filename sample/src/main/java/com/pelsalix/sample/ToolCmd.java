/*
 * Base for tool commands: it holds the shared SubTool and gives subclasses a helper that calls a
 * public client method by name.
 */
package com.pelsalix.sample;

abstract class ToolCmd extends Cmd {
    SubTool tool;
    ToolCmd(SubTool tool, String pat) {
        super(pat);
        this.tool = tool;
    }

    /**
     * Parameter types come from the runtime argument classes with only Integer mapped to int, so
     * other wrappers must match exactly; any failure prints and returns null.
     */
    Object reflect(Object target, String methodName, Object...args) {
        Class[] argClasses = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            Class clazz = args[i].getClass();
            if (clazz == Integer.class) clazz = Integer.TYPE;
            argClasses[i] = clazz;
        }
        try {
            return target.getClass().getMethod(methodName, argClasses).invoke(target, args);
        } catch (Exception e) {
            System.out.println(e+": "+methodName);
            return null;
        }
    }
}
