package com.dorlera.exam.script.api;

/**
 * Represents a Response in the Comet Scripting environment
 * 
 */
public interface ResponseModel {
}
