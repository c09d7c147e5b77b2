/*
 * Declares an empty configuration class with no properties or members.
 */
package com.ralrorix.stream.model

class RalrorixConfig()
